/*
 * Writes pay results through a LogDatabase that each PayRecord instance owns. Every add call
 * inserts one new row, and repeated calls with the same trade id add separate rows.
 */
package cn.uc.paysdk.lib.record;

import android.content.ContentValues;

import cn.uc.paysdk.lib.database.store.LogDatabase;

/**
 * 支付结果记录，写入日志库的 t_BizAndSysLog（logType 为 pay，待上传）
 */
public class PayRecord {
    private static final String LOG_TYPE = "pay";

    private final LogDatabase database = new LogDatabase();

    /**
     * 记录一笔支付结果
     *
     * @param tradeId
     *            支付中心订单号，记入 externInfo
     * @param detail
     *            结果描述
     */
    public void add(String tradeId, String detail) {
        ContentValues values = new ContentValues();
        values.put("logDetail", detail);
        values.put("logType", LOG_TYPE);
        values.put("externInfo", tradeId);
        // open() is called again on every add, and the row id that insert returns is discarded.
        database.open().insert("t_BizAndSysLog", null, values);
    }
}
