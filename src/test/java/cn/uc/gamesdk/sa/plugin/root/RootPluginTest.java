/*
 * Calls the root plugin's Dispatcher directly with Bundles, as other plugins would, against the
 * GameHost's test server. Each test gets a fresh host and dispatcher, and AccountInfo.debugHost is
 * pointed at the server because it is static. The tests cover http_request, sc_sync and sc_get,
 * which answer under type-specific Bundle keys, and download_start, whose listener receives
 * progress, done and failed codes on another thread. The download helper collects those callbacks
 * and polls until a final code arrives.
 */
package cn.uc.gamesdk.sa.plugin.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import cn.uc.gamesdk.sa.GameHost;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.net.SdkResponse;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The root plugin's functions, as the other plugins call them.
 */
@RunWith(RobolectricTestRunner.class)
public class RootPluginTest {
    private GameHost host;
    private Dispatcher root;

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        root = new Dispatcher(host.app);
        // The static field is reset in every setUp, since httpRequestRoundTripsThroughTheServer
        // redirects it.
        AccountInfo.debugHost = host.server.url();
    }

    @After
    public void tearDown() {
        host.server.stop();
    }

    @Test
    public void httpRequestRoundTripsThroughTheServer() throws Exception {
        host.server.game.channelId = "ch_7";
        Bundle req = GameHost.bundle("service", "base.channel.check");
        req.putString("jsonData", "{\"userId\":\"u1\"}");
        // http_request returns the raw answer under "jsonResponse", and SdkResponse parses it for
        // the given service.
        SdkResponse resp = new SdkResponse("base.channel.check", root.invoke("http_request", req, null, null).getString("jsonResponse"));
        assertTrue(resp.isSuccess());
        assertEquals("ch_7", resp.getData().getString("channelId"));
        // The jsonData string reaches the server as the request's data object.
        assertEquals("u1", host.server.received("base.channel.check").get(0).data.getString("userId"));

        // Nothing listens on port 1, so the connection fails, yet http_request still returns a
        // jsonResponse that reports failure.
        AccountInfo.debugHost = "http://127.0.0.1:1";
        assertFalse(new SdkResponse("base.channel.check", root.invoke("http_request", req, null, null).getString("jsonResponse")).isSuccess());
    }

    @Test
    public void systemConfigIsSyncedKeptAndAnsweredByKey() throws Exception {
        // The config holds a boolean, an int and a JSON object, one for each answer type sc_get
        // has.
        host.server.game.systemConfig = new JSONObject("{\"disableAlive\":true,\"aliveTime\":30,\"urlAppendParams\":{\".*\":{\"gameId\":\"\"}}}");
        root.invoke("sc_sync", null, null, null);
        // A boolean key is answered under "booleanResponse", an int under "intResponse", and an
        // object as a JSON string under "jsonResponse".
        Bundle alive = root.invoke("sc_get", GameHost.bundle("sc_get_param", "disableAlive"), null, null);
        assertTrue(alive.getBoolean("booleanResponse"));
        assertEquals(30, root.invoke("sc_get", GameHost.bundle("sc_get_param", "aliveTime"), null, null).getInt("intResponse"));
        assertEquals("{\".*\":{\"gameId\":\"\"}}", root.invoke("sc_get", GameHost.bundle("sc_get_param", "urlAppendParams"), null, null).getString("jsonResponse"));

        // An unknown key sets no response key, so the Bundle getters return their defaults: false,
        // 0 and null.
        Bundle unknown = root.invoke("sc_get", GameHost.bundle("sc_get_param", "noSuchKey"), null, null);
        assertFalse(unknown.getBoolean("booleanResponse"));
        assertEquals(0, unknown.getInt("intResponse"));
        assertNull(unknown.getString("jsonResponse"));

        // the kept md5 is sent, and an unchanged configuration is not sent again
        root.invoke("sc_sync", null, null, null);
        // The first sync had no md5 kept and sent "". The second sends the 32-hex-character md5 of
        // the kept config.
        assertEquals("", host.server.received("sys.config.get").get(0).data.getString("md5"));
        assertEquals(32, host.server.received("sys.config.get").get(1).data.getString("md5").length());
        // After a sync with an unchanged config, the kept values still answer.
        assertTrue(root.invoke("sc_get", GameHost.bundle("sc_get_param", "disableAlive"), null, null).getBoolean("booleanResponse"));
    }

    @Test
    public void downloadReportsProgressThenDoneOrFailed() throws Exception {
        byte[] body = new byte[20000];
        // Setting the last byte to 7 proves the file was written to its end.
        body[19999] = 7;
        File saved = new File(host.app.getCacheDir(), "d/file.bin");
        List<Object[]> got = download(host.server.putFile("file.bin", body), saved.getPath());
        Object[] last = got.get(got.size() - 1);
        // Codes as seen here: 4 is progress, 1 is done and 3 is failed. A good download ends with
        // 1, after its last progress callback reports all 20000 bytes.
        assertEquals(1, last[0]);
        assertEquals(4, got.get(0)[0]);
        assertEquals(20000L, ((Bundle) got.get(got.size() - 2)[1]).getLong("download_current_size"));
        // The first progress callback already reports the full file size.
        assertEquals(20000L, ((Bundle) got.get(0)[1]).getLong("download_file_size"));
        assertEquals(7, Files.readAllBytes(saved.toPath())[19999]);

        got = download(host.server.url() + "/files/missing.bin", new File(host.app.getCacheDir(), "missing.bin").getPath());
        // A missing file gives exactly one callback, code 3, with no progress before it.
        assertEquals(1, got.size());
        assertEquals(3, got.get(0)[0]);
    }

    private List<Object[]> download(String url, String path) throws Exception {
        // Callbacks arrive on the download thread while this thread reads the list, hence the
        // copy-on-write list.
        final List<Object[]> got = new CopyOnWriteArrayList<Object[]>();
        Bundle req = GameHost.bundle("download_url", url);
        req.putString("download_save_path", path);
        req.putBoolean("download_silent", true);
        root.invoke("download_start", req, null, new UCCallbackListener<Bundle>() {
            @Override
            public void callback(int code, Bundle data) {
                got.add(new Object[] {code, data});
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms until a callback other than progress (4) arrives, giving up after 10
        // s.
        while ((got.isEmpty() || (Integer) got.get(got.size() - 1)[0] == 4) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return got;
    }
}
