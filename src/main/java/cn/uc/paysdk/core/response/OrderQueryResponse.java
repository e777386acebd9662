package cn.uc.paysdk.core.response;

import android.text.TextUtils;

import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.sign.MapFormatter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询响应，解析并校验服务器返回的数据
 */
public class OrderQueryResponse {
	private Order order;
	/**
	 * "status"
	 */
	private String status;
	/**
	 * "secure_mode": "RSA"
	 */
	private String secureMode;

	/**
	 * "sign"
	 */
	private String sign;

	/**
	 * 原始响应字符串
	 */
	private String body;

	/**
	 * 解析订单查询结果并校验RSA签名
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 * @throws Exception
	 */
	public static OrderQueryResponse parse(String data) throws JSONException,
			Exception {
		OrderQueryResponse response = new OrderQueryResponse();
		JSONObject ro = new JSONObject(data);
		String status = ro.getString("status");
		if (ro.getString("status") != null && status.equalsIgnoreCase("")) {
		} else {
			throw new Exception("Query Server return error. status is not ok."
					+ "msg:" + ro.getString("error_msg"));
		}
		String secureMode = ro.getString("secure_mode");
		if (!secureMode.equalsIgnoreCase("RSA")) {
			throw new Exception("SDK not support " + secureMode
					+ " secure mode.");
		}
		String verifySign = ro.getString("sign");
		String body = ro.getString("");

		Map<String, String> map = new HashMap<String, String>();
		map.put("status", status);
		map.put("secure_mode", secureMode);
		map.put("", body);

		boolean verify_result = RsaUtil.verify(MapFormatter.format(map),
				verifySign, AppConfig.serverPublicKey);
		if (!verify_result) {
			throw new Exception("Verify signature occur error,invalid data.");
		}

		response.setBody(data);
		response.setStatus(ro.getString("status"));
		response.setSecureMode(ro.getString("secure_mode"));
		response.setSign(ro.getString("sign"));

		body = ro.getString("");
		if (TextUtils.isEmpty(body)) {
			throw new Exception("Query body is empty.");
		}

		JSONObject bo = new JSONObject(body);
		Order order = new Order();
		response.setOrder(order);
		order.setTradeId(bo.getString("trade_id"));
		if (bo.has("order_id")) {
			order.setOrderId(bo.getString("order_id"));
		}
		order.setExtraInfo(bo.getString(""));
		order.setOrderAmount(bo.getString("order_amt"));
		order.setOrderStatus(bo.getString("order_status"));
		order.setPayType(bo.getString("pay_type"));
		order.setOrderTime(bo.getString("order_time"));
		if (bo.has("finish_time")) {
			order.setFinishTime(bo.getString("finish_time"));
		}
		if (bo.has("attach_info")) {
			order.setAttachInfo(bo.getString("attach_info"));
		}
		return response;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param order
	 *            the order to set
	 */
	public void setOrder(Order order) {
		this.order = order;
	}

	/**
	 * @return the secureMode
	 */
	public String getSecureMode() {
		return secureMode;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the sign
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * @param secureMode
	 *            the secureMode to set
	 */
	public void setSecureMode(String secureMode) {
		this.secureMode = secureMode;
	}

	/**
	 * @return the order
	 */
	public Order getOrder() {
		return order;
	}

	/**
	 * @param sign
	 *            the sign to set
	 */
	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * @return the body
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @param body
	 *            the body to set
	 */
	public void setBody(String body) {
		this.body = body;
	}

	public static class Order {
		private String tradeId;
		private String orderId;
		private String reservedInfo;
		private String extraInfo;
		private String orderAmount;
		private String orderStatus;
		private String payType;
		private String orderTime;
		private String finishTime;
		private String attachInfo;
		private String spareInfo;
		private String productName;

		/**
		 * @return the trade_id
		 */
		public String getTradeId() {
			return tradeId;
		}

		/**
		 * @param tradeId
		 *            the trade_id to set
		 */
		public void setTradeId(String tradeId) {
			this.tradeId = tradeId;
		}

		/**
		 * @return the order_id
		 */
		public String getOrderId() {
			return orderId;
		}

		/**
		 * @param orderId
		 *            the order_id to set
		 */
		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		/**
		 * @return the reservedInfo
		 */
		public String getReservedInfo() {
			return reservedInfo;
		}

		/**
		 * @param reservedInfo
		 *            the reservedInfo to set
		 */
		public void setReservedInfo(String reservedInfo) {
			this.reservedInfo = reservedInfo;
		}

		/**
		 * @return the extraInfo
		 */
		public String getExtraInfo() {
			return extraInfo;
		}

		/**
		 * @param extraInfo
		 *            the extraInfo to set
		 */
		public void setExtraInfo(String extraInfo) {
			this.extraInfo = extraInfo;
		}

		/**
		 * @return the order_amount
		 */
		public String getOrderAmount() {
			return orderAmount;
		}

		/**
		 * @param orderAmount
		 *            the order_amount to set
		 */
		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		/**
		 * @return the order_status
		 */
		public String getOrderStatus() {
			return orderStatus;
		}

		/**
		 * @param orderStatus
		 *            the order_status to set
		 */
		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}

		/**
		 * @return the pay_type
		 */
		public String getPayType() {
			return payType;
		}

		/**
		 * @param payType
		 *            the pay_type to set
		 */
		public void setPayType(String payType) {
			this.payType = payType;
		}

		/**
		 * @return the order_time
		 */
		public String getOrderTime() {
			return orderTime;
		}

		/**
		 * @param orderTime
		 *            the order_time to set
		 */
		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		/**
		 * @return the finish_time
		 */
		public String getFinishTime() {
			return finishTime;
		}

		/**
		 * @param finishTime
		 *            the finish_time to set
		 */
		public void setFinishTime(String finishTime) {
			this.finishTime = finishTime;
		}

		/**
		 * @return the attach_info
		 */
		public String getAttachInfo() {
			return attachInfo;
		}

		/**
		 * @param attachInfo
		 *            the attach_info to set
		 */
		public void setAttachInfo(String attachInfo) {
			this.attachInfo = attachInfo;
		}

		/**
		 * @return the spareInfo
		 */
		public String getSpareInfo() {
			return spareInfo;
		}

		/**
		 * @param spareInfo
		 *            the spareInfo to set
		 */
		public void setSpareInfo(String spareInfo) {
			this.spareInfo = spareInfo;
		}

		/**
		 * @return the product name
		 */
		public String getProductName() {
			return productName;
		}
	}
}
