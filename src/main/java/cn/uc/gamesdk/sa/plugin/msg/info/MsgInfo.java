/*
 * Holds one message record: its ids, template, Base64 content, time window, display scene and
 * read, shown and opt-out flags as plain fields with getters and setters. The constants give
 * default values for new records and two scene codes. toString prints most of the fields for
 * logging.
 */
package cn.uc.gamesdk.sa.plugin.msg.info;

/**
 * 存放消息内容的Bean类， 用于保存消息内容
 * 
 */
public class MsgInfo {
	/**
	 * Numeric row id, separate from the string message id used to look up the record.
	 */
	private int id;
	private String msgId;
	private String template;
	private int ucid;
	private long pullTime;
	/**
	 * Holds Base64 text until a MessageDisplay decodes it in place.
	 */
	private String content;
	private long startTime;
	private long endTime;
	/**
	 * MessageDisplay compares this with DisplayScene.SCENE_IMMEDIATE to choose full-screen
	 * display.
	 */
	private int displayScene;
	private int hasRead;
	private int hasShow;
	private int gameId;
	/**
	 * MessageDisplay treats only the value 1 as "do not show again".
	 */
	private int noLongerDisplay;
	private String business;
	private int displayTime;

	/**
	 * Scene code meaning no scene.
	 */
	public static final int SCENE_NONE = -1;

	/**
	 * Scene code for the default scene.
	 */
	public static final int SCENE_DEFAULT = 1;

	/** 默认模板 **/
	public static final String DEFAULT_TEMPLATE = "";

	/** 消息id默认值 **/
	public static final String DEFAULT_MSG_ID = "";
	/** 默认内容 **/
	public static final String DEFAULT_CONTENT = "";
	/** 额外信息默认 **/
	public static final String DEFAULT_EXTRA = "";
	/** 默认时间 **/
	public static final long DEFAULT_TIME = 0;
	/** 默认起始时间 **/
	public static final long DEFAULT_START_TIME = 0;

	/** 默认业务值 **/
	public static final String DEFAULT_BUSINESS = "-1";

	public void setPullTime(long pullTime) {
		this.pullTime = pullTime;

	}

	public long getPullTime() {
		return pullTime;
	}

	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
	}

	public int getDisplayTime() {
		return displayTime;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getDisplayScene() {
		return displayScene;
	}

	public void setDisplayScene(int displayScene) {
		this.displayScene = displayScene;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public int getHasRead() {
		return hasRead;
	}

	public void setHasRead(int hasRead) {
		this.hasRead = hasRead;
	}

	public int getHasShow() {
		return hasShow;
	}

	public void setHasShow(int hasShow) {
		this.hasShow = hasShow;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUcid() {
		return ucid;
	}

	public void setUcid(int ucid) {
		this.ucid = ucid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public int getNoLongerDisplay() {
		return noLongerDisplay;
	}

	public void setNoLongerDisplay(int noLongerDisplay) {
		this.noLongerDisplay = noLongerDisplay;
	}

	/**
	 * Omits business and displayScene, and prints content in whatever form it holds at that
	 * moment.
	 */
	@Override
	public String toString() {
		return "MsgInfo [id=" + id + ", msgId=" + msgId + ", ucid=" + ucid
				+ ", content=" + content + ", display_time=" + displayTime
				+ ", startTime=" + startTime + ", endTime=" + endTime
				+ ", gameId=" + gameId + ",hasRead=" + hasRead + ",hasShow="
				+ hasShow + ",pull_time=" + pullTime + ",template=" + template
				+ ",noLongerDisplay=" + noLongerDisplay + "]";
	}

}
