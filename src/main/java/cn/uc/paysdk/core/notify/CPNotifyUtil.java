/*
 * Reports order outcomes to the app's registered callback listener and keeps the local order table
 * and the server in step. notifyCp and notifyPayFailure handle a failed payment: they may call
 * onErrorResponse, then mark the record "02", remove it and report the failure. notifyCpByQuery
 * takes a polled order result and builds a JSON payload. For a paid order it calls onSuccessful
 * and reads the listener's reply from the Response message; a reply of "00" or "01" stores that
 * outcome, reports it and syncs it to the server. Both entry points prefer the pay listener and
 * fall back to the init listener.
 */
package cn.uc.paysdk.core.notify;

import android.content.Context;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.core.request.OrderSync;
import cn.uc.paysdk.core.response.OrderQueryResponse;
import cn.uc.paysdk.core.response.OrderQueryResponse.Order;
import cn.uc.paysdk.core.response.ResultCode;
import cn.uc.paysdk.core.sync.OrderSyncer;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ContextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类，用于通知CP App订单通知信息
 * 
 */
public class CPNotifyUtil {

    private static String TAG = "CPNotifyUtil";

    /**
     * STATUS_SUCCESS and STATUS_FAILURE are compared both with the polled order status and with
     * the listener's reply message; STATUS_CLOSED is compared only with the order status.
     */
    private static final String STATUS_SUCCESS = "00";
    private static final String STATUS_FAILURE = "01";
    private static final String STATUS_CLOSED = "99";

    /**
     * 构造CP App所需要的通知参数JSONObject
     * 
     * @param order
     * @return
     * @throws JSONException
     */
    private static JSONObject buildNotifyParams(Order order) throws JSONException {
        // EXT_INFO and ATTACH_INFO are written as "" when absent, so those two keys are always
        // present. The other values are put as returned, and org.json drops a key whose value is
        // null.
        JSONObject jsonObject = new JSONObject();
        // CP订单号
        jsonObject.put("CP_ORDER_ID", order.getOrderId());
        // 交易号
        jsonObject.put("TRADE_ID", order.getTradeId());
        // 支付方式
        jsonObject.put("PAY_TYPE", order.getPayType());
        // 支付金额
        jsonObject.put("PAY_MONEY", order.getOrderAmount());
        // 订单支付状态
        jsonObject.put("ORDER_STATUS", order.getOrderStatus());
        // 订单完成时间
        jsonObject.put("ORDER_FINISH_TIME", order.getFinishTime());
        // 商品名称
        jsonObject.put("PRO_NAME", order.getProductName());
        // 扩展信息
        if (order.getExtraInfo() != null) {
            jsonObject.put("EXT_INFO", order.getExtraInfo());
        } else {
            jsonObject.put("EXT_INFO", "");
        }
        // 透传参数
        if (order.getAttachInfo() != null) {
            jsonObject.put("ATTACH_INFO", order.getAttachInfo());
        } else {
            jsonObject.put("ATTACH_INFO", "");
        }
        return jsonObject;
    }

    /**
     * 同步订单结果，同步成功后删除本地订单记录
     * 
     * @param orderId
     * @param resultCode
     */
    private static void syncAndRemoveOrder(Context context, String orderId, ResultCode resultCode) {
        // The local row is deleted only when the server sync returns true, so an order that failed
        // to sync stays in the table.
        if (OrderSync.sync(orderId, resultCode)) {
            OrderDao.removeOrder(context , orderId);
        }
    }

    /**
     * 通知CP订单异常信息
     * 
     * @param orderId 订单号
     * @param pn 产品名称
     */
    public static void notifyCp(Context context, String orderId, String pn) {
        // When both listeners are set, the pay listener is used; the init listener is only a
        // fallback.
        SDKCallbackListener listener = null;
        if (UCCallbackListenersSets.getPayListener() != null) {
            listener = UCCallbackListenersSets.getPayListener();
        } else if (UCCallbackListenersSets.getInitListener() != null) {
            listener = UCCallbackListenersSets.getInitListener();
        }
        // 没有可用的listener，只记录日志
        if (listener == null) {
            // With no listener, the local record is neither updated nor removed; only the listener
            // path does that.
            Logs.event(TAG, "NotifyCP",
                    "oid=" + orderId + "&rs=Fail&desc=Notify Fail For No Available Listeners");
        } else {
            notifyPayFailure(context, orderId, pn, listener);
        }
    }

    private static void notifyPayFailure(Context context, String orderId, String pn,
            SDKCallbackListener listener) {
        // 不在SDKActivity中时，直接回调CP支付失败
        if (!ContextUtils.isSdkActivity(context) && !ContextUtils.isSdkActivityRunning(context)) {
            Logs.event(TAG, "NotifyCP", "oid=" + orderId
                    + "&rs=Fail&desc=Notify Fail For Is Not SDKActivity.");
            // 4104 is the same error code that ShareVars.notifyOrderFailure sends.
            listener.onErrorResponse(new SDKError("Pay Unsuccess", 4104));
        } else {
            Logs.event(TAG, "NotifyCP", "oid=" + orderId + "&rs=Fail&desc=Order occur failure.");
        }
        // 更新本地订单状态
        OrderDao.updateOrderStatus(context, orderId,  "02");
        // Whichever branch ran above, the record is set to "02" and then deleted right away, and
        // the failure is reported with false.
        OrderDao.removeOrder(context , orderId );
        // 上报订单结果
        OrderSyncer.report(context, false, pn, orderId);
    }

    /**
     * 主动通知CP
     * 
     * @param context
     * @param orderQueryResponse 轮询结果
     * @return
     */
    public static boolean notifyCpByQuery(Context context,
            OrderQueryResponse orderQueryResponse) {
        // result becomes true only when the order was handled to the end: the listener replied
        // "00" or "01", or the order status was "01" or "99". A null response, a status other than
        // "ok", any other order status, a missing listener, a missing or unknown reply, or an
        // exception leaves it false.
        boolean result = false;
        if (orderQueryResponse != null) {
            Logs.d(TAG, "order query success , begin notify CP");
            if ("ok".equalsIgnoreCase(orderQueryResponse.getStatus())) {
                Order order = orderQueryResponse.getOrder();

                try {
                    // 拼接参数，开始通知CP
                    JSONObject jsonObject = buildNotifyParams(order);
                    Logs.d(TAG, "GenerateCPNotifyParams:" + jsonObject.toString());

                    SDKCallbackListener listener = null;
                    // 确定使用的回调接口
                    if (UCCallbackListenersSets.getPayListener() != null) {
                        listener = UCCallbackListenersSets.getPayListener();
                    } else if (UCCallbackListenersSets.getInitListener() != null) {
                        listener = UCCallbackListenersSets.getInitListener();
                    }

                    if (listener == null) {
                        Logs.event(TAG, "NotifyCP", "oid=" + order.getTradeId()
                                + "&rs=Fail&desc=Notify Fail For No Available Listeners");
                    } else {
                        // 成功,调用成功接口
                        if (STATUS_SUCCESS.equalsIgnoreCase(order.getOrderStatus())) {
                            // The Response carries the JSON payload as data, along with the trade
                            // id. The listener is expected to write its reply into the message,
                            // which is read back after onSuccessful returns.
                            Response response = new Response();
                            response.setStatus(1);
                            response.setType(101);
                            response.setData(jsonObject.toString());
                            response.setTradeId(order.getTradeId());
                            Logs.w(TAG, "NotifyCP," + "oid=" + order.getTradeId()
                                    + "&rs=Start&msg=Notify Start");
                            // An exception from the listener is logged and not rethrown, so the
                            // reply check below still runs on whatever message was set.
                            try {
                                listener.onSuccessful(1, response);
                            } catch (Exception e1) {
                                Logs.w(TAG, "CP APP Cause An Err:" + e1.getMessage()
                                        + " ,On Order:" + order.getTradeId());
                            }
                            // CP返回成功
                            if (response.getMessage() != null
                                    && response.getMessage().equalsIgnoreCase(
                                            STATUS_SUCCESS)) {
                                // For a reply of "00", the record is marked successful and
                                // reported. It is then synced, and removed only if the server sync
                                // succeeds.
                                Logs.event(TAG, "NotifyCP", "oid=" + order.getTradeId()
                                        + "&rs=Succ&desc=CP Resp 'Success',Start Sync To Server");
                                // 更新本地的状态
                                OrderDao.updateOrderStatus(context , order.getTradeId(), ResultCode.SUCCESSFUL.getCode());
                                // 上报订单结果
                                OrderSyncer.report(context, true, order.getProductName(), order.getTradeId());
                                // 删除掉当前订单
                                syncAndRemoveOrder(context, order.getTradeId(),
                                        ResultCode.SUCCESSFUL);
                                result = true;
                            }
                            // CP返回"01"
                            else if (response.getMessage() != null
                                    && response.getMessage().equalsIgnoreCase(
                                            STATUS_FAILURE)) {
                                // A reply of "01" follows the same steps with the failure code;
                                // report is still called with true here, as in the success branch.
                                Logs.event(TAG, "NotifyCP", "oid=" + order.getTradeId()
                                        + "&rs=Succ&desc=CP Resp 'UnSuccess',"
                                        + "Start Sync To Server");
                                // 更新本地的状态
                                OrderDao.updateOrderStatus(context , order.getTradeId(), ResultCode.FAILURE.getCode());
                                // 上报订单结果
                                OrderSyncer.report(context, true, order.getProductName(), order.getTradeId());
                                // 删除掉当前订单
                                syncAndRemoveOrder(context, order.getTradeId(), ResultCode.FAILURE);
                                result = true;
                            } else if (response.getMessage() != null) {
                                // Any other reply, or no reply at all, leaves the local record as
                                // it was and returns false.
                                Logs.event(TAG, "NotifyCP", "oid=" + order.getTradeId()
                                        + "&rs=Fail&desc=CP Resp Invalid Value "
                                        + response.getMessage());
                            } else {
                                Logs.event(TAG, "NotifyCP", "oid=" + order.getTradeId()
                                        + "&rs=Fail&desc=CP Do No Resp");
                            }
                        }
                        // 失败或者订单关闭
                        else if (STATUS_FAILURE.equalsIgnoreCase(order.getOrderStatus())
                                || (STATUS_CLOSED.equalsIgnoreCase(order.getOrderStatus()))) {
                            // A failed or closed order takes the same path as a declined Alipay
                            // payment, keyed by the trade id.
                            notifyPayFailure(context, order.getTradeId(), order.getProductName(),
                                    listener);
                            result = true;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from building the payload or handling the reply are printed and
                    // swallowed, so the method returns the current result instead of throwing.
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
