/*
 * Builds a two-button screen in code, then in onCreate sets the SDK's debug config from the
 * "debug_host" intent extra, registers init and pay listeners and calls sdk.init. Every listener
 * only appends a text line to heard, and that list is how ExampleRun follows progress. The buy
 * button starts doPay with a fresh order; exit calls the SDK's exit and finishes. Resume, pause
 * and destroy are forwarded to the SDK's lifeCycle.
 */
package cn.uc.gamesdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.CallbackType;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An example game: it sets the SDK up on start, buys an item with its "buy" button and leaves
 * with its "exit" button. It notes what the SDK's listeners receive.
 */
public class GameActivity extends Activity {

    /**
     * Public so ExampleRun can click them; they stay null until onCreate has run.
     */
    public Button buy;
    public Button exit;
    /** what the SDK's listeners received, in order */
    public final List<String> heard = new CopyOnWriteArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        buy = new Button(this);
        buy.setText("购买");
        exit = new Button(this);
        exit.setText("退出");
        layout.addView(buy);
        layout.addView(exit);
        setContentView(layout);

        // Set before the listeners and before init is called. If the extra is absent, put with a
        // null value drops the key and only devMode remains.
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        try {
            // the server the SDK talks to in this run
            sdk.setDebugConfig(new JSONObject().put("devMode", true).put("debug_host", getIntent().getStringExtra("debug_host")));
        } catch (JSONException e) {
            // put throws only for a null name or a non-finite number, neither possible here, so
            // the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        sdk.setCallback(CallbackType.SDK_INIT_LISTENER, new UCCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String msg) {
                print("init result: " + statusCode + " " + msg);
            }
        });
        sdk.setCallback(CallbackType.PAY_INIT_LISTENER, new SDKCallbackListener() {
            @Override
            public void onSuccessful(int status, Response response) {
                // Response type 100 is recorded as "pay ready", the line ExampleRun waits for; any
                // other successful type is recorded with its data.
                print(response.getType() == 100 ? "pay ready" : "paid: " + response.getData());
            }

            @Override
            public void onErrorResponse(SDKError error) {
                print("pay init failed: " + error.getMessage());
            }
        });
        sdk.init(this);

        buy.setOnClickListener(v -> pay());
        exit.setOnClickListener(v -> {
            // Both null arguments are passed as they are. "exit" is recorded as soon as the call
            // returns, whatever the SDK did.
            UCGameSdk.defaultSdk().exit(GameActivity.this, null, null);
            print("exit");
            finish();
        });
    }

    private void print(String line) {
        heard.add(line);
    }

    private void pay() {
        Intent order = new Intent();
        // Millisecond time gives each click a different order id, unless two clicks fall in the
        // same millisecond.
        order.putExtra("cp_order_id", "order-" + System.currentTimeMillis());
        order.putExtra("order_amount", "6.00");
        order.putExtra("product_name", "60 金币");
        order.putExtra("attach_info", "role=1");
        order.putExtra("notify_url", "");
        UCGameSdk.defaultSdk().doPay(this, order, new SDKCallbackListener() {
            @Override
            public void onSuccessful(int status, Response response) {
                print("pay answer: paid " + response.getData());
                response.setMessage("00");
            }

            @Override
            public void onErrorResponse(SDKError error) {
                print("pay answer: " + error.getCode() + " " + error.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super. onDestroy below forwards before super, while the activity is
        // still intact.
        UCGameSdk.defaultSdk().lifeCycle(this, ActivityLifeCycle.LIFE_ON_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UCGameSdk.defaultSdk().lifeCycle(this, ActivityLifeCycle.LIFE_ON_PAUSE);
    }

    @Override
    protected void onDestroy() {
        UCGameSdk.defaultSdk().lifeCycle(this, ActivityLifeCycle.LIFE_ON_DESTROY);
        super.onDestroy();
    }
}
