/*
 * Hosts plugin screens inside the single declared activity. onCreate builds the BaseActivity named
 * by the "className" extra through reflection, attaches itself and passes onCreate on; key presses
 * go to that screen first.
 */
package cn.uc.gamesdk.sa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.log.Logger;
import cn.uc.gamesdk.sa.plugin.root.inner.BaseActivity;

/**
 * The one activity the SDK declares: it creates the plugin screen (a BaseActivity) named by the
 * "className" extra and hands it this window and its lifecycle.
 */
public class ProxyActivity extends Activity {
    private static final String TAG = "ProxyActivity";

    private BaseActivity target = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String className = getIntent().getStringExtra("className");
        // A missing extra, an unknown class, a class without a public no-arg constructor or one
        // that is not a BaseActivity all end in the catch, which logs and finishes with target
        // still null.
        try {
            target = (BaseActivity) Class.forName(className).newInstance();
        } catch (Exception e) {
            Logger.error(TAG, "onCreate", "INNER", className, e, 2);
            finish();
            return;
        }
        target.attach(this);
        target.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The screen sees the key first; without a screen, or when it returns false, the default
        // handling runs.
        return (target != null && target.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }
}
