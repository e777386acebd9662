/*
 * Holds the SQL that creates msg_info, taking column names from MsgInfoDao.MsgInfoColumns so the
 * DAO and the schema share one set of names; MsgInfoDao registers it in createTable.
 */
package cn.uc.gamesdk.sa.plugin.msg.storage;

import cn.uc.gamesdk.sa.plugin.msg.storage.MsgInfoDao.MsgInfoColumns;

/**
 * 信息结构
 * 
 */
public class MsgInfoSchema {
	public static class Table {
		// 表名
		public static final String TABLE_NAME = "msg_info";
		
		/**
		 * _id is the only key and msg_id has no UNIQUE constraint, so one row per msg_id and ucid
		 * rests on the lookup insertAll does before inserting.
		 */
		public static final String CREATE_TABLE_SQL = 
				"CREATE TABLE "+ Table.TABLE_NAME +" ("+
					MsgInfoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
					", "+ MsgInfoColumns.MSG_ID + " TEXT" +
					", "+ MsgInfoColumns.UCID + " INTEGER" +
					", "+ MsgInfoColumns.CONTENT + " TEXT" +
					", "+ MsgInfoColumns.DISPLAY_TIME + " INTEGER" +
					", "+ MsgInfoColumns.PULL_TIME + " INTEGER" +
					", "+ MsgInfoColumns.START_TIME + " INTEGER" +
					", "+ MsgInfoColumns.END_TIME + " INTEGER" +
					", "+ MsgInfoColumns.GAME_ID + " INTEGER" +
					", "+ MsgInfoColumns.HAS_SHOW + " INTEGER" +
					", "+ MsgInfoColumns.HAS_READ + " INTEGER" +
					", "+ MsgInfoColumns.DISPLAY_SCENE + " INTEGER" +
					", "+ MsgInfoColumns.BUSINESS + " TEXT" +
					", "+ MsgInfoColumns.TEMPLATE + " TEXT" +
					", "+ MsgInfoColumns.NOLONGER_DISPLAY + " INTEGER" +
					" );";
	}
}
