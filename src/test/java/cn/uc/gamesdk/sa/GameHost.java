/*
 * Builds the test device and drives the SDK for the other tests. The constructor sets free
 * storage, mounted external storage and 512 MB of free memory, starts the test server and creates
 * a plain game activity. init points the SDK at the server and records every init and pay-init
 * result. runUntil then steps the main looper and sorts each started intent into a built screen or
 * the started list until a condition holds. The two result lists are synchronized lists, while
 * screens and started are plain lists filled only inside runUntil.
 */
package cn.uc.gamesdk.sa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import cn.uc.gamesdk.sa.activity.ProxyActivity;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The host's part in tests: the device a game would run on, the stand-in server, a game
 * activity, and the activities the SDK starts, built as Android would build them.
 */
public class GameHost {
    /** blocks of 4096 bytes: about 400 MB */
    public static final int ROOMY = 100000;

    /**
     * Every GameHost created in one test shares this Robolectric application.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final Activity game;

    /** (code, message) for each init result */
    public final List<Object[]> initResults = Collections.synchronizedList(new ArrayList<Object[]>());
    /** a Response or an SDKError for each pay init result */
    public final List<Object> payInitResults = Collections.synchronizedList(new ArrayList<Object>());
    /** the screens the SDK started, newest last */
    public final List<ActivityController<ProxyActivity>> screens = new ArrayList<ActivityController<ProxyActivity>>();

    public GameHost() throws Exception {
        // Uses ROOMY blocks of free storage, which is enough for every module to be extracted.
        this(ROOMY);
    }

    /** A device with that many free blocks of storage. */
    public GameHost(int freeBlocks) throws Exception {
        // The arguments are block count, free blocks and available blocks, so the disk is twice
        // the free size. GameHost(256) reports 256 × 4096 bytes, 1 MB, free out of 2 MB.
        ShadowStatFs.registerStats("/", freeBlocks * 2, freeBlocks, freeBlocks);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L * 1024 * 1024;
        shadowOf((ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        server = new StandInServer();
        // setup() takes the activity through create, start and resume, so init gets a live
        // activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** setDebugConfig to the stand-in, both listeners, then init. */
    public void init() throws Exception {
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        // The debug config is set before the listeners and init, so it is already in place when
        // init starts.
        sdk.setDebugConfig(new JSONObject().put("devMode", true).put("debug_host", server.url()));
        // Slot 0 takes the init listener and slot 1 the pay-init listener. InitGuardTest shows
        // that init throws IllegalArgumentException without them.
        sdk.setCallback(0, new UCCallbackListener<String>() {
            @Override
            public void callback(int code, String msg) {
                initResults.add(new Object[] {code, msg});
            }
        });
        sdk.setCallback(1, new SDKCallbackListener() {
            @Override
            public void onSuccessful(int status, Response response) {
                payInitResults.add(response);
            }

            @Override
            public void onErrorResponse(SDKError error) {
                payInitResults.add(error);
            }
        });
        // Results arrive later through the listeners, so callers follow this with runUntil.
        sdk.init(game);
    }

    /**
     * Runs the main looper, with its clock following the real one, and builds each screen the
     * SDK starts, until the condition holds; false when it does not within the time.
     */
    public boolean runUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
        // The deadline is kept in nanoTime milliseconds, which do not jump when the wall clock is
        // changed.
        long end = System.nanoTime() / 1000000 + timeoutMs;
        while (true) {
            // Each pass moves the looper clock 20 ms and runs what falls due. Together with the 20
            // ms sleep below, this keeps the looper clock near real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next;
            // Drains every intent started since the last pass. ProxyActivity intents are built
            // into live screens with setup, and all others go to started.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && ProxyActivity.class.getName().equals(next.getComponent().getClassName())) {
                    screens.add(Robolectric.buildActivity(ProxyActivity.class, next).setup());
                } else {
                    started.add(next);
                }
            }
            // The condition is checked after the looper has run and new screens are built, so it
            // sees their state. The deadline is checked only after the condition fails, so a
            // condition that holds late still returns true.
            if (condition.call()) {
                return true;
            }
            if (System.nanoTime() / 1000000 > end) {
                return false;
            }
            // Lets background threads run before the next pass.
            Thread.sleep(20);
        }
    }

    /** intents the SDK started that are not its own screens (browser, installer) */
    public final List<Intent> started = new ArrayList<Intent>();

    /** The init result's code, once one came. */
    public Callable<Boolean> initDone() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Any result counts, success or failure.
                return !initResults.isEmpty();
            }
        };
    }

    public ProxyActivity screen() {
        // Throws IndexOutOfBoundsException when no screen has been started yet.
        return screens.get(screens.size() - 1).get();
    }

    public static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }
}
