/*
 * Tracks which dialogs are on screen in static lists, and temporarily hides those owned by an
 * activity whose class is named SdkActivity. The constructor installs show and dismiss wrappers
 * that add the dialog to showingDialogs or remove it, then forward to any caller listener.
 * checkAutoHide dismisses matching dialogs with the wrappers detached and parks them in
 * pendingDialogs. checkAutoShow later shows them again and reattaches the wrappers.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;

import java.util.ArrayList;
import java.util.List;

public class AutoHideDialog extends Dialog {
    private static final String logTag = "AutoHideDialog";

    /**
     * Kept in show order, so the last entry is the topmost dialog.
     */
    private static final List<AutoHideDialog> showingDialogs = new ArrayList<AutoHideDialog>();
    private static final List<AutoHideDialog> pendingDialogs = new ArrayList<AutoHideDialog>();

    protected OnDismissListener dismissListener;

    protected OnShowListener showListener;

    public AutoHideDialog(Activity activity) {
        super(activity);
        this.setOwnerActivity(activity);
        // Passing null still installs the tracking wrappers, so a dialog is counted even when no
        // caller sets listeners.
        setOnDismissListener(null);
        setOnShowListener(null);
    }

    @SuppressLint("NewApi")
    @Override
    public void setOnShowListener(final OnShowListener listener) {
        showListener = new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showingDialogs.add(AutoHideDialog.this);
                if (listener != null) {
                    listener.onShow(dialog);
                }
            }
        };
        super.setOnShowListener(showListener);
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        dismissListener = new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                showingDialogs.remove(AutoHideDialog.this);
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        };
        super.setOnDismissListener(dismissListener);
    }

    @SuppressLint("NewApi")
    private void autoHide() {
        if (isSdkActivity()) {
            MsgLog.debug(logTag, "autoHide", "");
            // Detaching first stops the dismiss below from running the wrapper and the caller's
            // listener; the lists are updated by hand instead.
            super.setOnShowListener(null);
            super.setOnDismissListener(null);
            this.dismiss();
            showingDialogs.remove(this);
            pendingDialogs.add(this);
        }
    }

    /**
     * A dialog removed here stays hidden, because checkAutoShow reshows only pending dialogs.
     */
    public void cancelPendingShow() {
        pendingDialogs.remove(this);
    }

    @SuppressLint("NewApi")
    private void autoShow() {
        MsgLog.debug(logTag, "autoShow", "");
        this.show();
        showingDialogs.add(this);
        // The wrappers come back only after show(), and the list entry is added directly above.
        super.setOnShowListener(showListener);
        super.setOnDismissListener(dismissListener);
    }

    /**
     * 获得当前页面最上层的对话框
     * 
     * @return 如果存在弹出对话框，则返回；否则返回 null
     */
    public static AutoHideDialog getTopShowingDialog() {
        MsgLog.debug(logTag, "getTopShowingDialog", "");
        int size = showingDialogs.size();
        if (size > 0) {
            return showingDialogs.get(size - 1);
        } else {
            return null;
        }
    }

    public static void checkAutoHide() {
        MsgLog.debug(logTag, "checkAutoHide", "showList.size：" + showingDialogs.size());
        // autoHide removes from showingDialogs, so iterate over a copy
        for (AutoHideDialog dialog : new ArrayList<AutoHideDialog>(showingDialogs)) {
            dialog.autoHide();
        }
    }

    /**
     * 重新显示被自动隐藏的对话框
     * 
     * @return true：没有待显示的对话框且没有属于 SdkActivity 的对话框；否则 false
     */
    public synchronized static boolean checkAutoShow() {
        MsgLog.debug(logTag, "checkAutoShow", "");
        if (pendingDialogs.size() == 0) {
            boolean hasSdkDialog = false;
            for (AutoHideDialog showDialog : showingDialogs) {
                hasSdkDialog = showDialog.isSdkActivity();
                if (hasSdkDialog) {
                    break;
                }
            }
            return !hasSdkDialog;
        } else {
            // Dialogs that are already visible are not shown twice, yet every pending entry is
            // cleared and false is returned.
            for (AutoHideDialog dialog : pendingDialogs) {
                if (!dialog.isShowing()) {
                    dialog.autoShow();
                }
            }
            pendingDialogs.clear();
            return false;
        }
    }

    private boolean isSdkActivity() {
        // Only the simple class name is compared, so an SdkActivity class in any package matches;
        // the owner is set in the constructor.
        String activityName = getOwnerActivity().getClass().getSimpleName();
        return "SdkActivity".equals(activityName);
    }
}
