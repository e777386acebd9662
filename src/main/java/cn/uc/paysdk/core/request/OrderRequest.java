/*
 * A gateway request that passes every field to BaseGatewayRequest and only supplies the name of
 * the service it calls.
 */
package cn.uc.paysdk.core.request;

/**
 * 下单请求：在支付中心创建订单
 */
public class OrderRequest extends BaseGatewayRequest {
	private static final String SERVICE_NAME = "cn.uc.paysdk.order.create";

	public OrderRequest(String orderId, String amount, String productName, String notifyUrl, String attachInfo) {
		super(orderId, amount, productName, notifyUrl, attachInfo);
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}
}
