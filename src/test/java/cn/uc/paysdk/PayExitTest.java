package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.task.handler.OrderQueryHandlerFactory;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.utils.ServiceState;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PayCenter;

/**
 * lifeCycle's destroy event exits the pay SDK: the order service stops and a later pay reports
 * not initialized. Before the modules load, lifeCycle does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExitTest {

    @Test
    public void destroyExitsThePaySdk() throws Exception {
        final GameHost host = new GameHost();
        UCGameSdk.defaultSdk().lifeCycle(host.game, ActivityLifeCycle.LIFE_ON_DESTROY);
        host.init();
        assertTrue(host.runUntil(30000, () -> !host.payInitResults.isEmpty()));
        assertEquals(100, ((Response) host.payInitResults.get(0)).getType());

        UCGameSdk.defaultSdk().lifeCycle(host.game, ActivityLifeCycle.LIFE_ON_DESTROY);
        assertTrue(ServiceState.isStopped(host.app));
        // an order waiting for its query is no longer polled
        HashMap<String, JSONObject> queued = new HashMap<String, JSONObject>();
        queued.put("T1", new JSONObject().put("isQuery", false).put("orderId", "T1"));
        ShareVars.queryQueue.add(queued);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * OrderQueryHandlerFactory.QUERY_DELAY));
        Thread.sleep(1000);
        assertTrue(host.server.received(PayCenter.QUERY).isEmpty());

        PaySdkTest.PayListener cp = new PaySdkTest.PayListener();
        UCGameSdk.defaultSdk().doPay(host.game, PaySdkTest.order(), cp);
        assertEquals(4095, ((SDKError) cp.results.get(0)).getCode());
    }
}
