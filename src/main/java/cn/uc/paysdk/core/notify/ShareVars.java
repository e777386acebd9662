/*
 * Holds static state shared by the payment and query code: the retry limit and counter for order
 * queries, the queue of trades waiting to be queried, a shared PayRecord, and a helper that sends
 * a failure callback to the app.
 */
package cn.uc.paysdk.core.notify;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.record.PayRecord;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 
 * 订单查询过程中共享的资源
 * 
 */
public class ShareVars {
    // 发起订单查询请求时，最大的轮询尝试次数
    public static final int MAX_QUERY_RETRY = 3;
    // 轮询计数器
    public static int queryCounter = 0;
    // 待查询的订单队列，以tradeId为键
    public static Vector<HashMap<String, JSONObject>> queryQueue = new Vector<HashMap<String, JSONObject>>();
    public static PayRecord sharedRecord;

    /**
     * Uses the pay listener, or else the init listener, and sends error 4104. With neither
     * registered, nothing is sent. orderId appears only in the error log, which is written if the
     * callback throws.
     */
    public static void notifyOrderFailure(String orderId) {
        try {
            SDKCallbackListener listener = null;
            if (UCCallbackListenersSets.getPayListener() != null) {
                listener = UCCallbackListenersSets.getPayListener();
            } else if (UCCallbackListenersSets.getInitListener() != null) {
                listener = UCCallbackListenersSets.getInitListener();
            }
            if (listener != null) {
                listener.onErrorResponse(new SDKError("Pay Unsuccess", 4104));
            }
        } catch (Exception e) {
            Logs.e("ShareVars", "OrderId:" + orderId + " Fail To Notify OrderFail Value To CP");
        }
    }
}
