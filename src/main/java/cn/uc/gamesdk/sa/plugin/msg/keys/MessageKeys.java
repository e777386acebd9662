package cn.uc.gamesdk.sa.plugin.msg.keys;

import cn.uc.gamesdk.sa.iface.protocol.model.ProtocolConstantsBase;

/**
 * 消息定义
 */
public class MessageKeys extends ProtocolConstantsBase {

    /** 渠道号 */
    public static final String CHANNEL_ID = "chId";

    /** 游戏号 */
    public static final String GAME_ID = "gameId";

    /** 包名**/
    public static final String PACKAGE_NAME = "packageName";

    /** 标题 */
    public static final String TITLE = "title";

    /** 消息ID */
    public static final String KEY_MSG_ID = "msgId";

    /** 消息内容JSON */
    public static final String KEY_CONTENT = "content";

    /** 消息显示开始时间**/
    public static final String KEY_START_TIME = "startTime";

    /** 消息显示结束时间 **/
    public static final String KEY_END_TIME = "endTime";

    /** 是否曾经被用户显示出来过 */
    public static final String KEY_HAS_SHOW = "hasShow";

    /** 是否已读 */
    public static final String KEY_HAS_READ = "hasRead";

    /** 显示位置 **/
    public static final String KEY_DISPLAY_SCENE = "displayScene";

    /** 行业信息 **/
    public static final String KEY_BUSINESS = "business";

    /** 通用模板类型 **/
    public static final String KEY_TEMPLATE = "template";

    /** 持续显示时间 **/
    public static final String KEY_DISPLAY_TIME = "displayTime";

    /** 拉起游戏参数 **/
    public static final String KEY_PULLUP_NAME = "pullup_name";

    /** 拉起应用参数 **/
    public static final String KEY_PULLUP_ACTION = "pullup_action";

    /** 拉起应用参数 **/
    public static final String KEY_PULLUP_PARAMS = "pullup_params";

    /** key to update game center flag */
    public static final String KEY_UPDATE_NINE_GAME = "updateNineGame";

    /** key to version code */
    public static final String KEY_VERSION_CODE = "versionCode";

    /** key to version name */
    public static final String KEY_VERSION_NAME = "versionName";

    /** key to apk url */
    public static final String KEY_UPDATE_URL = "updateUrl";

    /** key to update content description */
    public static final String KEY_UPDATE_CONTENT = "updateContent";

    /** key to apk channel id */
    public static final String KEY_APK_CHANNEL_ID = "apkChannelId";

    /** key to UC id */
    public static final String KEY_UC_ID = "ucId";

    /** key to descriptor text of a message */
    public static final String KEY_TEXT = "text";

    /** key to data */
    public static final String KEY_DATA = "data";

    /** key to user id */
    public static final String KEY_USER_ID = "userId";

    /** key to jsonarray of msg items. */
    public static final String KEY_MSGS = "msgs";

    /** key to msgId field */
    public static final String KEY_MSG_ID_ALT = "msgId";

    /** key to business field */
    public static final String KEY_BUSINESS_ALT = "business";

    /** key to displayScene field */
    public static final String KEY_DISPLAY_SCENE_ALT = "displayScene";

    /** key to startTime field */
    public static final String KEY_START_TIME_ALT = "startTime";

    /** key to endTime field */
    public static final String KEY_END_TIME_ALT = "endTime";

    /** key to content field */
    public static final String KEY_CONTENT_ALT = "content";

    /** key to template field */
    public static final String KEY_TEMPLATE_ALT = "template";

    /** key to displayTime field */
    public static final String KEY_DISPLAY_TIME_ALT = "displayTime";

    /** key to ex field */
    public static final String KEY_EX = "ex";

    /** key to expressions field */
    public static final String KEY_EXPRESSIONS = "expressions";

    /** key to msgs field */
    public static final String KEY_MSGS_ALT = "msgs";

    /** key to on click selector */
    public static final String KEY_ON_CLICK = "on_click";

    /** key to on check selector */
    public static final String KEY_ON_CHECK = "on_check";

    /** key to close after click */
    public static final String KEY_CLOSE_AFTER_CLICK = "close_after_click";

    /** key to is checked */
    public static final String KEY_IS_CHECKED = "is_checked";

    /** key to template width */
    public static final String KEY_TEMPLATE_WIDTH = "template_width";

    /** key to template height */
    public static final String KEY_TEMPLATE_HEIGHT = "template_height";

    /** key to template x */
    public static final String KEY_TEMPLATE_X = "template_x";

    /** key to template y */
    public static final String KEY_TEMPLATE_Y = "template_y";
}
