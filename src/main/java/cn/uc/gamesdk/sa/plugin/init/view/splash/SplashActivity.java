/*
 * Shows the SDK splash screen while initialization runs and keeps it up for at least two seconds.
 * onCreate starts a four-dot loading animation, sets the status text, then installs its own init
 * callback and starts InitController.init(). When the result arrives, the activity shows the
 * returned message and waits out any remaining time. It then stops the timer, finishes, and passes
 * the same status and Bundle to the listener that was registered before it.
 */
package cn.uc.gamesdk.sa.plugin.init.view.splash;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.init.R;
import cn.uc.gamesdk.sa.plugin.init.control.InitController;
import cn.uc.gamesdk.sa.plugin.init.info.InitCallbackListeners;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    /**
     * SDK闪屏页最小展示时长
     */
    public static final long MIN_SPLASH_MILLIS = 2000L;

    /**
     * Period in milliseconds between steps of the loading animation.
     */
    private static final int LOADING_INTERVAL_MS = 600;

    private TextView statusText = null;
    private Timer loadingTimer = null;
    private TimerTask loadingTask = null;

    // 数据开始初始化时记录当前时间
    private long startTime = 0;
    // 数据初始化完成时记录当前时间
    private long endTime = 0;

    // 当前光亮位置
    int loadingIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.init_splash_layout);
        startLoadingAnimation();
        initStatusText();

        //等待并处理初始化结果
        waitForInit();
    }

    /**
     * The previous listener is captured before it is replaced, so the result can still be
     * forwarded to it. The new listener is set before init() runs, so a result delivered during
     * that call still reaches it.
     */
    private void waitForInit() {
        //获取上一个监听器
        final UCCallbackListener<Bundle> callback = InitCallbackListeners.getCallbackListener();
        //设置自己的监听器等待 init 接口的返回
        InitCallbackListeners.setCallbackListener(new UCCallbackListener<Bundle>() {
            @Override
            public void callback(int statuscode, Bundle data) {
                onInitResult(statuscode, data);
            }

            public void onInitResult(int statuscode, Bundle data) {
                // 设置 splash 等待时间
                String msg = data.getString("initCallbackMsg");
                if (msg == null) {
                    msg = "";
                }
                statusText.setText(msg);
                endTime = System.currentTimeMillis();
                // startTime is set just before init() is called, so this difference measures the
                // init time only.
                long deltaTime = endTime - startTime;
                // 最小显示时长 2s
                Runnable finishRunnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        if (loadingTask != null) {
                            loadingTask.cancel();
                            loadingTask = null;
                        }
                        if (loadingTimer != null) {
                            loadingTimer.cancel();
                            loadingTimer = null;
                        }
                        // 回调外层
                        callback.callback(statuscode, data);
                    }
                };
                // For example, a result after 500 ms delays the finish by 1500 ms, while a result
                // after 2000 ms or more finishes at once. The no-argument Handler posts to the
                // looper of the thread this callback runs on.
                if (deltaTime < MIN_SPLASH_MILLIS) {
                    new Handler().postDelayed(finishRunnable, MIN_SPLASH_MILLIS - deltaTime);
                } else {
                    finishRunnable.run();
                }
            }
        });
        startTime = System.currentTimeMillis();
        // 发起初始化
        InitController.init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initStatusText() {
        statusText = (TextView) findViewById(R.id.laucherText);
        // setAlpha exists only from API 11, so older devices show the text at full opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            statusText.setAlpha(0.3F);
        }
        statusText.setText("正在初始化...");
    }

    private void startLoadingAnimation() {
        // 加载动画
        final int[] loadingList = {R.id.loading_1, R.id.loading_2, R.id.loading_3, R.id.loading_4};
        final ImageView[] imageViews = new ImageView[loadingList.length];
        for (int i = 0; i < loadingList.length; i++) {
            imageViews[i] = (ImageView) findViewById(loadingList[i]);
        }
        loadingTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread, so each step hands the view change to
                // AccountInfo.mainHandler.
                AccountInfo.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Darkens the current dot and lights the next one, cycling 0 to 3 and back
                        // to 0; the first run, at delay 0, lights dot 1.
                        int nextLocation = (loadingIndex + 1) % loadingList.length;
                        imageViews[loadingIndex].setImageResource(R.drawable.init_loading_dark);
                        imageViews[nextLocation].setImageResource(R.drawable.init_loading_light);
                        loadingIndex = nextLocation;
                    }
                });
            }
        };
        loadingTimer = new Timer();
        loadingTimer.schedule(loadingTask, 0, LOADING_INTERVAL_MS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key without calling super, so Back and other keys do nothing while the
        // splash is shown.
        return true;
    }
}
