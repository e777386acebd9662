/*
 * Sets up what pay init would leave behind and then calls the pay core's classes directly, with
 * the pay center served by GameHost. setUp points the static AppConfig fields at the test server
 * and registers a listener that collects results for the game. Each test switches one server or
 * PayTask behaviour to reach one branch: a refused create, a bad signature, a query that never
 * settles, and a corrupt entry.xml. A final test checks that a class name no loader has throws
 * ClassNotFoundException.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.paysdk.core.alipay.AlipayTransaction;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.request.GatewayClient;
import cn.uc.paysdk.core.request.OrderRequest;
import cn.uc.paysdk.core.task.handler.OrderQueryHandlerFactory;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.utils.ServiceState;
import cn.uc.paysdk.utils.StreamUtil;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PayCenter;

/** The pay core's branches, called directly after the setup pay init would have done. */
@RunWith(RobolectricTestRunner.class)
public class PayBranchesTest {
    GameHost host;
    /**
     * Results the pay core reports to the game, which the tests read as SDKError codes.
     */
    PaySdkTest.PayListener cp = new PaySdkTest.PayListener();

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        AppConfig.init(host.game);
        AppConfig.gameId = "100";
        AppConfig.userId = "u1";
        AppConfig.debugHost = host.server.url();
        UCCallbackListenersSets.setPayListener(cp);
        // PayTask's recorded calls and answer are static, so they are cleared here and the answer
        // is reset in tearDown.
        PayTask.calls.clear();
    }

    @After
    public void tearDown() {
        PayTask.setAnswer(null);
        host.server.stop();
    }

    @Test
    public void orderRefusedByThePayCenterTellsTheCp() throws Exception {
        // The pay center refuses the create, so the game receives SDKError 4104 and PayTask is
        // never reached.
        host.server.pay.refuseCreate = "PARTNER_ERROR";
        AlipayTransaction.createOrder("cp-1", "6.00", "60 gold", null, null);
        assertTrue(host.runUntil(10000, () -> !cp.results.isEmpty()));
        assertEquals(4104, ((SDKError) cp.results.get(0)).getCode());
        assertEquals(1, host.server.received(PayCenter.CREATE).size());
        assertTrue(PayTask.calls.isEmpty());
    }

    @Test
    public void answerWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        host.server.pay.badSign = true;
        // send returns null when the answer's signature does not verify.
        assertNull(GatewayClient.send(new OrderRequest("cp-1", "6.00", "60 gold", null, null)));
        // the pay center did create the order: only its answer was refused
        assertEquals(1, host.server.pay.status.size());
    }

    @Test
    public void queryHandlerGivesUpAfterMaxRetries() throws Exception {
        // an answer other than unpaid leaves the outcome to the pay center's query
        PayTask.setAnswer("resultStatus={9000};memo={};result={}");
        AlipayTransaction.createOrder("cp-1", "6.00", "60 gold", null, null);
        // Waits until the order is queued for querying, which happens only after PayTask returns.
        assertTrue(host.runUntil(10000, () -> !ShareVars.queryQueue.isEmpty()));
        ServiceState.setStopped(host.app, false);
        OrderQueryHandlerFactory.create(host.app).sendEmptyMessage(0);
        long end = System.currentTimeMillis() + 20000;
        while (cp.results.isEmpty() && System.currentTimeMillis() < end) {
            // Each pass advances the main looper by one QUERY_DELAY so the next delayed query
            // fires, and the sleep leaves time for the server's answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OrderQueryHandlerFactory.QUERY_DELAY));
            Thread.sleep(200);
        }
        ServiceState.setStopped(host.app, true);
        assertEquals(4104, ((SDKError) cp.results.get(0)).getCode());
        // The pay center was queried exactly MAX_QUERY_RETRY times before the game got 4104 and
        // the queue emptied.
        assertEquals(ShareVars.MAX_QUERY_RETRY, host.server.received(PayCenter.QUERY).size());
        assertTrue(ShareVars.queryQueue.isEmpty());
    }

    @Test
    public void entryXmlNamingAnUnknownCommandFailsTheLoad() throws Exception {
        // The loader reads these static contexts, which setUp leaves unset.
        SharedVars.context = host.game;
        AccountInfo.context = host.app;
        File entry = new File(host.app.getCacheDir(), "UCPaySDK/jars/entry.xml");
        entry.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(entry);
        // The jarApi entry names "Refund", an API the loader rejects, which makes the load from
        // this file fail.
        out.write(("<project ve=\"9.0.0\"><entry name=\"core\" entryclass=\"cn.uc.paysdk.core.Dispatcher\""
                + " entryjar=\"ucpaysdk_core.jar\"/><jarApi name=\"Refund\" entry=\"core\"/></project>").getBytes("UTF-8"));
        out.close();
        // the load from that file fails; the loader resets and loads again from the assets
        assertNotNull(DexLoader.getInstance().createDispatchers());
        assertNotNull(DexLoader.getInstance().getDispatcher(Commands.InitSdk));
        // The rewritten entry.xml no longer names "Refund".
        assertFalse(StreamUtil.readAll(new FileInputStream(entry)).contains("Refund"));
    }

    @Test
    public void classThatNoLoaderFindsIsNotFound() throws Exception {
        ClassLoader loader = Robolectric.buildActivity(TestActivity.class).get().getClassLoader();
        try {
            // fail() runs only if the load succeeds; the expected ClassNotFoundException skips it.
            loader.loadClass("cn.uc.paysdk.NoSuchClass");
            fail();
        } catch (ClassNotFoundException expected) {
        }
    }
}
