/*
 * Stores the pay SDK's orders in one table of a lazily opened OrderDatabase, keyed by tradeId. A
 * record is added by insertOrder, updated by updateOrderStatus or markThirtyMinsOrder, and removed
 * by removeOrder or clearInvalidOrders. The unresolved and replied queries feed the history,
 * delayed and sync tasks. The Context arguments are never read.
 */
package cn.uc.paysdk.core.order.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.paysdk.lib.database.store.OrderDatabase;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地订单记录：OrderDatabase 的 t_HistoryOrder。
 * CPResp 为空的记录是尚无结果的订单；"00"/"01" 为CP的应答，待同步到支付中心；"02" 为支付失败。
 */
public class OrderDao {
	private static final String TAG = "OrderDao";
	private static final String TABLE = "t_HistoryOrder";

	private static OrderDatabase database = null;

	/**
	 * Creates the database once, under the class lock; open reuses its handle while it stays open.
	 */
	private static synchronized SQLiteDatabase db() {
		if (database == null) {
			database = new OrderDatabase();
		}
		return database.open();
	}

	/**
	 * 插入一条订单记录
	 */
	public static void insertOrder(Context context, String tradeId, String orderTime, String extInfo) {
		ContentValues values = new ContentValues();
		values.put("tradeId", tradeId);
		values.put("order_time", orderTime);
		values.put("ext_info", extInfo);
		db().insert(TABLE, null, values);
	}

	/**
	 * 记下订单的结果（CP的应答或失败），标记已通知CP
	 */
	public static void updateOrderStatus(Context context, String tradeId, String status) {
		ContentValues values = new ContentValues();
		values.put("CPResp", status);
		values.put("isCPNotify", 1);
		// Updates every row with that tradeId. A count of zero means the order was never inserted
		// or has already been removed.
		int rows = db().update(TABLE, values, "tradeId = ?", new String[] {tradeId});
		Logs.d(TAG, "updateOrderStatus[tradeId:" + tradeId + "][status:" + status + "] rows:" + rows);
	}

	public static void removeOrder(Context context, String tradeId) {
		db().delete(TABLE, "tradeId = ?", new String[] {tradeId});
	}

	/**
	 * 清除无效记录：tradeId 为空或等于 invalidTradeId 的，以及已超过三十分钟仍无结果的
	 */
	public static void clearInvalidOrders(Context context, String invalidTradeId) {
		int rows = db().delete(TABLE, "tradeId IS NULL OR tradeId = ? OR isThirtyMinsOrder = 1",
				new String[] {invalidTradeId});
		Logs.d(TAG, "clearInvalidOrders rows:" + rows);
	}

	/**
	 * 尚无结果且未超过三十分钟的订单：{tradeId, order_time}
	 */
	public static List<String[]> getUnresolvedOrders(Context context) {
		// Rows marked as thirty-minute orders are excluded, so the history task never queues them
		// again.
		return query("SELECT tradeId, order_time FROM " + TABLE
				+ " WHERE CPResp IS NULL AND isThirtyMinsOrder = 0", new String[0]);
	}

	/**
	 * CP已应答、待同步到支付中心的订单：{tradeId, CPResp}
	 */
	public static List<String[]> getRepliedOrders(Context context) {
		// Only "00" and "01" count as replies; a "02" failure is never returned here.
		return query("SELECT tradeId, CPResp FROM " + TABLE + " WHERE CPResp IN (?, ?)",
				new String[] {"00", "01"});
	}

	/**
	 * 标记为超过三十分钟仍无结果的订单，下次启动时清除
	 */
	public static void markThirtyMinsOrder(Context context, String tradeId) {
		ContentValues values = new ContentValues();
		values.put("isThirtyMinsOrder", 1);
		db().update(TABLE, values, "tradeId = ?", new String[] {tradeId});
	}

	private static List<String[]> query(String sql, String[] args) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor cursor = db().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// Every query selects exactly two columns, so each row becomes a two-element
				// array; a NULL column gives a null element.
				rows.add(new String[] {cursor.getString(0), cursor.getString(1)});
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			cursor.close();
		}
		return rows;
	}
}
