package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * STAND-IN for the Alipay client's PayTask, a billing client that is not part of this build. It
 * pays nothing: every pay() answers unpaid (resultStatus 6001). Only a test's own call to
 * {@link #setAnswer} gives another answer.
 */
public class PayTask {
    public static final String UNPAID = "resultStatus={6001};memo={unpaid};result={}";

    private static volatile String answer = UNPAID;

    /** the pay info of every pay() call, oldest first */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        calls.add(payInfo);
        return answer;
    }

    /** For tests only: the answer of later pay() calls; null restores unpaid. */
    public static void setAnswer(String result) {
        answer = result == null ? UNPAID : result;
    }
}
