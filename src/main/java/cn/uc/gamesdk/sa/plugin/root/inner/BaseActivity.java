/*
 * A plain object that stands in for an Activity. The proxy calls attach before any lifecycle
 * method, and the view helpers forward to that proxy. Calling setContentView, findViewById or
 * finish before attach throws NullPointerException, since activity is still null.
 */
package cn.uc.gamesdk.sa.plugin.root.inner;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A plugin screen. ProxyActivity creates it and hands it its window and lifecycle.
 */
public class BaseActivity {

    private Activity activity;

    public void attach(Activity proxy) {
        this.activity = proxy;
    }

    /**
     * The ProxyActivity that shows this screen.
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * Does nothing here; subclasses override it to build their screen.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Returns true when the key is consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void setContentView(int layoutResID) {
        activity.setContentView(layoutResID);
    }

    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    public void finish() {
        activity.finish();
    }
}
