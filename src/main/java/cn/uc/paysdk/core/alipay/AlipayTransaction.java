/*
 * Creates a payment order on the gateway and then pays it through the Alipay client, all inside
 * one background task started by createOrder. A gateway reply yields a trade id, an order time and
 * pay info. The order is saved locally, the pay info is handed to the Alipay PayTask, and the
 * returned status code picks the next step. Codes 6001 and 4000 notify the CP of failure at once,
 * while any other code puts the trade on ShareVars.queryQueue for later status queries. A failed
 * gateway request notifies the CP with no trade id.
 */
package cn.uc.paysdk.core.alipay;

import android.app.Activity;
import android.text.TextUtils;

import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.pay.PayResult;
import cn.uc.paysdk.core.request.GatewayClient;
import cn.uc.paysdk.core.request.OrderRequest;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 与支付宝的交易类
 * 
 */
public class AlipayTransaction {

    private static final String TAG = "AlipayTransaction";

    /**
     * 创建订单并调用支付宝支付
     */
    public static void createOrder(final String cpOrderId, final String amount,
            final String subject, final String notifyUrl, final String attachInfo) {
        // The whole flow runs off the caller's thread because the gateway request and PayTask.pay
        // both block until they finish, so createOrder itself returns at once.
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                Logs.d(TAG, "开始创建订单[orderId:" + cpOrderId + "]");
                // A null reply is the only failure signal checked here; any non-null JSON is taken
                // as a created order, even if some fields are absent.
                JSONObject json = GatewayClient.send(new OrderRequest(cpOrderId, amount, subject, notifyUrl,attachInfo));
                if (json != null) {
                    Logs.d(TAG, "创建订单成功[orderId:" + cpOrderId + "]");
                    // optString returns "" for a missing key, so tradeId, orderTime and payInfo
                    // are never null but can be empty.
                    String tradeId = json.optString("trade_id");
                    String orderTime = json.optString("order_time");
                    String payInfo = json.optString("pay_info");

                    Logs.event(TAG, "OrderResult", "rs=Succ&oid=" + cpOrderId + "&tid=" + tradeId);

                    // 创建成功后，向数据库中插入一条数据
                    Logs.d(TAG, "向数据库中插入订单条目[orderId:" + cpOrderId + "]");
                    // The record is inserted before paying, so the failure and query paths can
                    // find it by tradeId. A null or empty attachInfo is stored as "".
                    OrderDao.insertOrder(AppConfig.context, tradeId, orderTime,
                                    TextUtils.isEmpty(attachInfo) ? "" : attachInfo);

                    // 支付宝返回码
                    String code = payWithAlipay(payInfo);
                    // Only these two codes take the failure path; every other code, including
                    // success and unknown codes, goes to the query queue, so the final state is
                    // settled by a later query and not by this Alipay reply.
                    if (("6001".equals(code)) || ("4000".equals(code))) {
                        Logs.d(TAG, "支付失败, 通知CP,支付宝返回码["+code+"][orderId:" + cpOrderId + "]");
                        // The trade id is passed so notifyCp can mark and remove the local record
                        // inserted above.
                        CPNotifyUtil.notifyCp(AppConfig.context, tradeId, subject);
                    } else {
                        // 拼接用于查询状态的信息，添加至订单队列中
                        // 格式: { isQuery:false, orderId:tradeId, order_time:orderTime }

                            try {
                                // 添加至订单队列
                                HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>();
                                // Each queue entry is a single-key map from tradeId to a JSON
                                // object holding the trade id, the order time and an isQuery flag
                                // that starts false.
                                JSONObject orderJSObject = new JSONObject();
                                orderJSObject.put("isQuery", false);
                                orderJSObject.put("orderId", tradeId);
                                orderJSObject.put("order_time", orderTime);
                                hashMap.put(tradeId, orderJSObject);

                                Logs.w(TAG, "tradeId:" + "[" + tradeId
                                        + "][ordreId:" + cpOrderId + "]" + "已经被加入查询队列，等待查询");
                                // queryQueue is a Vector, so this add is synchronized with other
                                // threads that use the queue.
                                ShareVars.queryQueue.add(hashMap);
                            } catch (Exception e) {
                                try {
                                    Logs.e(TAG, "order" + tradeId
                                            + " add to query store come out an error, cause by：" + e.getMessage());
                                } catch (Exception e1) {
                                    Logs.e(TAG,
                                            "order"
                                                    + " add to query store come out an error, cause by："
                                                    + e1.getMessage());

                                }
                            }
                    }

                } else {
                    // The trade id field is left empty because no order was created.
                    Logs.event(TAG, "OrderResult", "rs=Fail&oid=" + cpOrderId + "&tid=");
                    Logs.d(TAG, "创建订单失败, 通知CP[orderId:" + cpOrderId + "]");
                    // A null trade id is passed because nothing was stored locally; the failure
                    // still goes through notifyCp, as a declined payment does.
                    CPNotifyUtil.notifyCp(AppConfig.context, null, subject);
                }
            }

        });
    }

    /**
     * 使用支付宝客户端进行支付
     * 
     * @param params  订单参数
     * @return 支付结果[支付宝返回码]
     */
    private static String payWithAlipay(String params) {
        Logs.d(TAG, "开始调用支付宝支付 : " + params);
        // PayTask needs an Activity, so AppConfig.context must be an Activity at this point or the
        // cast throws ClassCastException; pay blocks until the Alipay client returns its result
        // string.
        String payResultMsg = new PayTask((Activity)AppConfig.context).pay(params);
        // PayResult parses the raw result string, and only its statusCode is passed back to the
        // caller.
        PayResult payRes = new PayResult(payResultMsg);
        Logs.d(TAG, "支付宝支付完成[statusCode:"+payRes.statusCode+"]");
        return  payRes.statusCode;
    }

}
