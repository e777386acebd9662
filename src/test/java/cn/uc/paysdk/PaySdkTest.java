package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.paysdk.core.order.db.OrderDao;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.utils.ServiceState;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayCenter;
import standin.StandInServer.Received;

/** Pay init, and doPay before and after it, through UCGameSdk against the stand-in pay center. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    /** the CP's pay listener: each result, and the unresolved local orders when it came */
    static class PayListener implements SDKCallbackListener {
        final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());
        final List<List<String[]>> storedOrders = Collections.synchronizedList(new ArrayList<List<String[]>>());

        @Override
        public void onSuccessful(int status, Response response) {
            results.add(response);
        }

        @Override
        public void onErrorResponse(SDKError error) {
            if (error.getCode() == 4104) {
                storedOrders.add(OrderDao.getUnresolvedOrders(null));
            }
            results.add(error);
        }
    }

    static Intent order() {
        return new Intent().putExtra("cp_order_id", "cp-1").putExtra("order_amount", "6.00")
                .putExtra("product_name", "60 gold").putExtra("attach_info", "role=7")
                .putExtra("notify_url", "http://cp.example/notify");
    }

    @Test
    public void payInitThenUnpaidOrderTellsTheCp() throws Exception {
        final GameHost host = new GameHost();
        final PayListener cp = new PayListener();
        UCGameSdk.defaultSdk().doPay(host.game, order(), cp);
        assertEquals("支付接口尚未初始化.", ((SDKError) cp.results.remove(0)).getMessage());

        host.init();
        assertTrue(host.runUntil(30000, () -> !host.payInitResults.isEmpty()));
        assertEquals(100, ((Response) host.payInitResults.get(0)).getType());
        assertFalse(ServiceState.isStopped(host.app));

        UCGameSdk.defaultSdk().doPay(host.game, order(), cp);
        assertTrue(host.runUntil(20000, () -> !cp.results.isEmpty() && OrderDao.getUnresolvedOrders(null).isEmpty()));
        System.out.println("pay result: " + cp.results + " pay center: " + host.server.received(PayCenter.CREATE));
        assertEquals(4104, ((SDKError) cp.results.get(0)).getCode());

        Received create = host.server.received(PayCenter.CREATE).get(0);
        assertTrue(create.data.getString("sign").length() > 0);
        JSONObject req = new JSONObject(create.data.getString("req_data"));
        assertEquals("cp-1", req.getString("order_id"));
        assertEquals("60 gold", req.getString("prd_name"));
        // the pay center took the signature: the order was created and Alipay was asked to pay it
        String tradeId = cp.storedOrders.get(0).get(0)[0];
        assertTrue(host.server.pay.status.containsKey(tradeId));
        assertEquals(1, PayTask.calls.size());
    }
}
