/*
 * Stores pushed messages in the SQLite table msg_info and reads them back as MsgInfo objects,
 * using the database handles and the generic update and delete helpers inherited from BaseDao.
 * insertAll upserts a batch inside one transaction keyed by msg_id plus ucid, and leaves rows the
 * user has hidden untouched. The query side builds its WHERE clause from small string fragments
 * joined with AND, then maps each cursor row to a MsgInfo. State changes (shown, read, hidden)
 * each set a single flag column, and the shown and read flags are written on a background thread.
 * Most write entry points are synchronized on the instance, but the flag writes started by
 * updateStateAsync run only after that lock is released.
 */
package cn.uc.gamesdk.sa.plugin.msg.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.sa.plugin.msg.info.MsgInfo;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.db.BaseDao;
import cn.uc.gamesdk.sa.plugin.utils.db.TableDef;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;

/**
 * 消息表DAO
 * 
 */
public class MsgInfoDao extends BaseDao {

	/**
	 * Bit flags passed as showType to buildShowTypeSql; FLAG_UNSHOWN alone selects rows with
	 * has_show = 0.
	 */
	public static final int FLAG_UNSHOWN = 1;
	/**
	 * FLAG_UNREAD alone selects rows with has_read = 0.
	 */
	public static final int FLAG_UNREAD = 2;
	private static final String TABLE_NAME = "msg_info";

	private static final String TAG = "MsgInfoDao";
	

	/**
	 * 插入消息到数据库
	 * 
	 * @param msgInfoQueue
	 */
	public synchronized void insertAll(Queue<MsgInfo> msgInfoQueue) {

		SQLiteDatabase db = getWritableDb();
		// One transaction covers the whole queue, so the batch is committed together or not at
		// all.
		db.beginTransaction();
		try {
			for (MsgInfo msgInfo : msgInfoQueue) {
				// Null entries are skipped rather than failing the batch.
				if (msgInfo == null)
					continue;

				ContentValues contentValues = toContentValues(msgInfo);
				
		        // Quotes are doubled, so a msgId of it's becomes 'it''s'; ucid is numeric and is
		        // appended as is.
		        String where = MsgInfoColumns.MSG_ID +" = '" + String.valueOf(msgInfo.getMsgId()).replace("'", "''") +"'"
		                + " AND "+ MsgInfoColumns.UCID +"="+ msgInfo.getUcid();
		        
				// The lookup runs on the same connection inside the open transaction, so a
				// msgId/ucid pair repeated in the queue finds the row inserted moments earlier and
				// is updated instead of inserted twice.
				MsgInfo existMsgInfo = queryMsgInfo(db, msgInfo.getMsgId(), msgInfo.getUcid());
				
				if (existMsgInfo != null) {
					// A row the user marked no-longer-display keeps that state: the new copy is
					// dropped instead of resetting nolonger_display to the value the server sent.
					if(existMsgInfo.getNoLongerDisplay() == 1){ // 已被删除
						MsgLog.debug(TAG,"insertMsgInfoToDB","msg no longer display, msgId = "+ msgInfo.getMsgId()+",ucid = "+ msgInfo.getUcid());
						continue;
					}
					
					// Every column is overwritten with the incoming values, including has_show,
					// has_read and pull_time.
					db.update(TABLE_NAME, contentValues, where, null);
					
					MsgLog.debug(TAG,"insertMsgInfoToDB","update msg, msgId = "+ msgInfo.getMsgId()+",ucid = "+ msgInfo.getUcid());
				} else {
					db.insert(TABLE_NAME, null, contentValues);
					MsgLog.debug(TAG,"insertMsgInfoToDB","insert msg, msgId = "+ msgInfo.getMsgId()+",ucid = "+ msgInfo.getUcid());
				}
			}

			// Nothing is committed until this point. Any exception is only logged and is not
			// rethrown, so callers cannot tell whether the queue was stored; the transaction
			// still ends, rolled back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			MsgLog.reportError(TAG, "insertMsgInfoToDB", "DB", "insert message error",e, 2);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * MsgInfo转ContentValues
	 * 
	 * @param msgInfo
	 * @return
	 */
	private ContentValues toContentValues(MsgInfo msgInfo) {
		// All fields are mapped except _id, which SQLite assigns on insert through AUTOINCREMENT.
		ContentValues values = new ContentValues();
		values.put(MsgInfoColumns.MSG_ID, msgInfo.getMsgId());
		values.put(MsgInfoColumns.UCID, msgInfo.getUcid());
		values.put(MsgInfoColumns.CONTENT, msgInfo.getContent());
		values.put(MsgInfoColumns.START_TIME, msgInfo.getStartTime());
		values.put(MsgInfoColumns.END_TIME, msgInfo.getEndTime());
		values.put(MsgInfoColumns.GAME_ID, msgInfo.getGameId());
		values.put(MsgInfoColumns.HAS_SHOW, msgInfo.getHasShow());
		values.put(MsgInfoColumns.HAS_READ, msgInfo.getHasRead());
		values.put(MsgInfoColumns.TEMPLATE, msgInfo.getTemplate());
		values.put(MsgInfoColumns.DISPLAY_SCENE, msgInfo.getDisplayScene());
		values.put(MsgInfoColumns.BUSINESS, msgInfo.getBusiness());
		values.put(MsgInfoColumns.DISPLAY_TIME, msgInfo.getDisplayTime());
		values.put(MsgInfoColumns.PULL_TIME, msgInfo.getPullTime());
		values.put(MsgInfoColumns.NOLONGER_DISPLAY, msgInfo.getNoLongerDisplay());
		
		return values;
	}

	/**
	 * 根据msgId批量删除记录
	 */
	public synchronized int deleteByIds(JSONArray jsonIds) {
		int deleteNumber = 0;

		// A null array deletes nothing and returns 0 without touching the database.
		if (jsonIds != null) {
			// 执行删除
			StringBuilder msgIdqueryString = new StringBuilder();
			
			// 逐个转义msgId后拼接条件
			for (int i = 0; i < jsonIds.length(); i++) {
				if (i > 0) {
					msgIdqueryString.append(",");
				}
				// sqlEscapeString wraps each id in single quotes and doubles embedded ones, so ids
				// ["a", "b'c"] give msg_id in ( 'a','b''c' ); optString turns non-string entries
				// into their text form.
				msgIdqueryString.append(DatabaseUtils.sqlEscapeString(jsonIds.optString(i)));
			}
			String where = "msg_id in ( "
					+ msgIdqueryString.toString() + " )";

			deleteNumber = delete(where, "msg_info", 0);
		}

		return deleteNumber;
	}

	/**
	 * 查询未显示的消息
	 * 
	 * @return
	 */
	public Queue<MsgInfo> getMsgInfos() {
		// With no type filter and the inbox, account and limit options off, the clause is
		// nolonger_display=0 AND has_show= 0, so this returns every unhidden, not yet shown
		// message for any account, in no set order.
		return queryMsgInfos("", false, false,
				MsgInfoDao.FLAG_UNSHOWN, -1, -1);
	}

	/**
	 * 根据查询条件，拉取消息列表
	 * 
	 * @param msgTypeSql
	 * @param inbox
	 * @param assUcid
	 * @param showType
	 * @param limitStart
	 * @param amount
	 * @return
	 */
	private Queue<MsgInfo> queryMsgInfos(String msgTypeSql,
			boolean inbox, boolean assUcid, int showType,
			int limitStart, int amount) {

		// The queue is created before the try, so on failure the caller gets the rows read so far,
		// or an empty queue, rather than null.
		Queue<MsgInfo> msgInfos = new LinkedList<MsgInfo>();
		String sql = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getReadableDb();

			// 获取未删除的信息
			String unDeleteSql = MsgInfoColumns.NOLONGER_DISPLAY + "=0";

			// 根据HAS_READ和HAS_SHOW判断
			String showTypeSql = buildShowTypeSql(showType);

			// 指定ucId的消息
			String assUcidSql = "";
			// Limits results to the account held in AccountInfo.ucid at call time.
			if (assUcid) {
				assUcidSql = MsgInfoColumns.UCID + "='"
						+ AccountInfo.ucid + "'";
			
			}

			String[] sqlConditions = new String[] { msgTypeSql,
					unDeleteSql, assUcidSql, showTypeSql };

			String where = joinConditions(sqlConditions);

			String limit = "";
			// Both values must be set: limitStart 20 and amount 10 give limit 20,10, which skips
			// 20 rows and returns the next 10. Only the inbox query appends it.
			if (limitStart != -1 && amount != -1) {
				limit = String.format(" limit %d,%d ", limitStart, amount);
			}

			// The inbox lists the most recently pulled messages first, and msg_id breaks ties.
			if (inbox) {// 收件箱
				sql = " select * from msg_info where " + where
						+ " order by pull_time DESC " + ",msg_id ASC " + limit;
			} else {
				sql = " select * from msg_info where " + where;
			}

			cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				MsgInfo msgInfo = new MsgInfo();

				msgInfo.setContent(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.CONTENT)));

				msgInfo.setHasRead(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.HAS_READ)));

				msgInfo.setMsgId(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.MSG_ID)));

				msgInfo.setId(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns._ID)));

				msgInfo.setTemplate(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.TEMPLATE)));

				msgInfo.setBusiness(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.BUSINESS)));

				msgInfo.setDisplayScene(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.DISPLAY_SCENE)));

				msgInfo.setDisplayTime(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.DISPLAY_TIME)));

				msgInfo.setGameId(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.GAME_ID)));

				msgInfo.setUcid(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.UCID)));

				msgInfo.setStartTime(cursor.getLong(cursor
						.getColumnIndex(MsgInfoColumns.START_TIME)));

				msgInfo.setNoLongerDisplay(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.NOLONGER_DISPLAY)));

				// Inbox rows read pull_time, while other rows read end_time and has_show instead,
				// so the fields not read keep whatever MsgInfo initialises them to.
				if (inbox) {
					msgInfo.setPullTime(cursor.getLong(cursor
							.getColumnIndex(MsgInfoColumns.PULL_TIME)));
				} else {
					msgInfo.setEndTime(cursor.getLong(cursor
							.getColumnIndex(MsgInfoColumns.END_TIME)));
					msgInfo.setHasShow(cursor.getInt(cursor
							.getColumnIndex(MsgInfoColumns.HAS_SHOW)));
				}

				msgInfos.add(msgInfo);
			}
			return msgInfos;
		} catch (Exception e) {
			MsgLog.reportError(TAG, "readNotificationInfos", "DB", "sql=" + sql, e, 2);
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return msgInfos;
	}

	/**
	 * 拼接显示类别SQL
	 * 
	 * @param showType
	 * @return
	 */
	private String buildShowTypeSql(int showType) {
		String sql = "";
		// A flag matches when showType has no bits outside it. For showType 1, the unread test
		// fails (1 & 2 is 0) and the unshown test passes, giving has_show= 0.
		if ((showType & FLAG_UNREAD) == showType) {// 找未读
			sql += MsgInfoColumns.HAS_READ + "= 0 ";
		}
		if ((showType & FLAG_UNSHOWN) == showType) {// 找未显示
			sql += MsgInfoColumns.HAS_SHOW + "= 0 ";
		}
		return sql;
	}

	/**
	 * 连接SQL条件
	 * 
	 * @param params
	 * @return
	 */
	private String joinConditions(String[] params) {
		// Empty fragments are skipped so no dangling AND appears; {"", "a=0", "", "b=0"} becomes
		// a=0 AND b=0.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			if (StringUtil.isNotEmpty(param)) {
				if (sb.length() != 0) {
					sb.append(" AND ");
				}
				sb.append(param);
			}
		}
		return sb.toString();
	}

	/**
	 * 标记msgId已读
	 * 
	 * @param msgId
	 */
	public synchronized void markRead(String msgId) {
		// Passing ucId 0 drops the ucid condition, so every row with this msgId is marked read,
		// whatever account it belongs to.
		updateStateAsync(MsgInfoColumns.HAS_READ, msgId, 0);
	}

	/**
	 * 标记msgId已显示
	 * 
	 * @param msgId
	 */
	public synchronized void markShown(String msgId) {
		// As with markRead, every row with this msgId gets has_show = 1, for any ucid.
		updateStateAsync(MsgInfoColumns.HAS_SHOW, msgId, 0);
	}

	/**
	 * 异步更新状态
	 * 
	 * @param stateColumn
	 * @param msgId
	 */
	public synchronized void updateStateAsync(String stateColumn, final String msgId, final int ucId) {

		// The write runs on a new thread, so this call returns before the flag is stored, and the
		// synchronized lock covers only starting the thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContentValues values = new ContentValues();
				// The chosen column is set to 1; nothing in this class sets it back to 0.
				values.put(stateColumn, 1);

				String where = MsgInfoColumns.MSG_ID + "='" + String.valueOf(msgId).replace("'", "''") + "'";
				// A ucId of 0 or below widens the match to all accounts.
				if(ucId > 0){
					where += " AND "+ MsgInfoColumns.UCID +"="+ ucId;
				}
				update(values, where, "msg_info", 0);
			}
		}).start();

	}

	/**
	 * 设置数据“不再显示”
	 * 
	 * @param msgId
	 * @param ucId
	 * @param nolongerDisplay
	 *            :1:不再显示0:正常显示
	 */
	public synchronized int setNoLongerDisplay(String msgId, int ucId, int nolongerDisplay) {
		// 设置flag
		ContentValues values = new ContentValues();
		// Any value other than 1 is stored as 0.
		values.put(MsgInfoColumns.NOLONGER_DISPLAY, nolongerDisplay == 1 ? 1 : 0);

		String where = MsgInfoColumns.MSG_ID + "='" + String.valueOf(msgId).replace("'", "''") + "'";
		if(ucId > 0){
			where += " AND "+ MsgInfoColumns.UCID +"="+ ucId;
		}
		// 更新数据
		return update(values, where, "msg_info", 0);
	}

	/**
	 * Reports msg_id to BaseDao as the key column.
	 */
	protected String[] getKeyColumns() {
		return new String[] { MsgInfoColumns.MSG_ID };
	}

	/**
	 * Column names for msg_info; _ID ("_id") is inherited from BaseColumns.
	 */
	public static final class MsgInfoColumns implements BaseColumns {
		private MsgInfoColumns() {
		}

		/** msg_id 主键 */
		public static final String MSG_ID = "msg_id";

		/** ucid */
		public static final String UCID = "ucid";

		/** 消息内容 */
		public static final String CONTENT = "content";

		/** * SDK什么时候拉的这条消息 */
		public static final String PULL_TIME = "pull_time";

		/** 弹框时间 */
		public static final String DISPLAY_TIME = "display_time";

		/** 生效时间 */
		public static final String START_TIME = "start_time";

		/** 失效时间 */
		public static final String END_TIME = "end_time";

		/** 游戏id */
		public static final String GAME_ID = "game_id";

		/** 已弹出 */
		public static final String HAS_SHOW = "has_show";

		/** 已阅读 */
		public static final String HAS_READ = "has_read";

		/** 展示场景 */
		public static final String DISPLAY_SCENE = "display_scene";

		/** 业务标识 */
		public static final String BUSINESS = "business";

		/** 模板标识 */
		public static final String TEMPLATE = "template";

		/** 不再显示 */
		public static final String NOLONGER_DISPLAY = "nolonger_display";

		/** 记录数 */
		public static final String NUMBER_SUM = "numberSum";
	}
	
	/**
	 * 根据MsgId和ucId查询一条消息
	 * @param msgId
	 * @param ucId
	 * @return
	 */
	public MsgInfo getMsgInfo(String msgId, int ucId){
		// Returns null when no row matches or when the query fails before a row is read.
		SQLiteDatabase db =  getReadableDb();
        return queryMsgInfo(db, msgId, ucId);
	}

	/**
	 * 根据MsgId和ucId查询一条消息
	 * @param db
	 * @param msgId
	 * @param ucId
	 * @return
	 */
	private MsgInfo queryMsgInfo(SQLiteDatabase db, String msgId, int ucId){
		
		Cursor cursor = null;
		String sql = null;
		MsgInfo msgInfo = null;
		
		try {
			// msgId is quoted with its single quotes doubled, and ucId is compared as a number.
			sql = " select * from msg_info where "
					+ MsgInfoColumns.MSG_ID + "='"+ String.valueOf(msgId).replace("'", "''") +"'"
					+ " AND "+ MsgInfoColumns.UCID +"="+ ucId;
			
			cursor = db.rawQuery(sql, null);

			// Only the first matching row is read, even if the pair occurs more than once.
			if (cursor.moveToNext()) {
				msgInfo = new MsgInfo();

				msgInfo.setContent(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.CONTENT)));

				msgInfo.setHasRead(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.HAS_READ)));

				msgInfo.setMsgId(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.MSG_ID)));

				msgInfo.setId(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns._ID)));

				msgInfo.setTemplate(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.TEMPLATE)));

				msgInfo.setBusiness(cursor.getString(cursor
						.getColumnIndex(MsgInfoColumns.BUSINESS)));

				msgInfo.setDisplayScene(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.DISPLAY_SCENE)));

				msgInfo.setDisplayTime(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.DISPLAY_TIME)));

				msgInfo.setGameId(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.GAME_ID)));

				msgInfo.setUcid(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.UCID)));

				msgInfo.setStartTime(cursor.getLong(cursor
						.getColumnIndex(MsgInfoColumns.START_TIME)));

				msgInfo.setNoLongerDisplay(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.NOLONGER_DISPLAY)));
				
				// Unlike queryMsgInfos, this fills every column, including pull_time, end_time and
				// has_show.
				msgInfo.setPullTime(cursor.getLong(cursor
						.getColumnIndex(MsgInfoColumns.PULL_TIME)));
				
				msgInfo.setEndTime(cursor.getLong(cursor
						.getColumnIndex(MsgInfoColumns.END_TIME)));

				msgInfo.setHasShow(cursor.getInt(cursor
						.getColumnIndex(MsgInfoColumns.HAS_SHOW)));

				return msgInfo;
			}
			
			return null;
		} catch (Exception e) {
			MsgLog.reportError(TAG, "readMsgInfoByMsgIdUcId", "DB", "sql=" + sql, e, 2);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// 读取中途出错时返回已填充的部分数据
		return msgInfo;
	}

	@Override
	protected void createTable() {	
		// Adds the msg_info definition to the inherited tables list.
		tables.add(new TableDef(MsgInfoSchema.Table.TABLE_NAME, MsgInfoSchema.Table.CREATE_TABLE_SQL));
	}
}
