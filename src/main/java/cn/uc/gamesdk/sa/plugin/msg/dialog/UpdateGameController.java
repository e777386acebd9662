/*
 * Runs the flow that downloads and installs the app whose package is NINE_GAME_PACKAGE, driven by
 * one shared UpdateGameDialog. update() waits for a host activity from ActivityHolder and starts
 * the proxy activity. It then opens the install prompt if the APK already exists at savePath, and
 * the download page if it does not. Every screen change goes through changeState, which rebinds
 * the single dialog with a new config and click listener and records the previous and current
 * state, so the back key and the cancel prompt can return to the screen they left. Download start
 * and cancel are commands sent to a dispatcher. Its callback is posted to the main handler and
 * routes completion, failure and progress. setDownloadUrl and setDescription must be called before
 * update(), because update() reads downloadUrl at once.
 */
package cn.uc.gamesdk.sa.plugin.msg.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.URLUtil;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.msg.activity.ActivityHolder;
import cn.uc.gamesdk.sa.plugin.msg.activity.MessageActivity;
import cn.uc.gamesdk.sa.plugin.msg.config.UpdateGameDialogConfig;
import cn.uc.gamesdk.sa.plugin.msg.listener.AppInstalledListener;
import cn.uc.gamesdk.sa.plugin.msg.log.MsgLog;
import cn.uc.gamesdk.sa.plugin.msg.log.StatUtil;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.inner.DispatcherFactory;
import cn.uc.gamesdk.sa.plugin.root.inner.ResultCallback;
import cn.uc.gamesdk.sa.plugin.utils.common.CommonUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.FileUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.Storage;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.io.File;

/**
 * 更新游戏Controller
 */
public class UpdateGameController {
    // 游戏中心应用包名
    public static final String NINE_GAME_PACKAGE = "cn.ninegame.gamemanager";

    /**
     * 更新对话框状态
     */
    private static final int STATE_DOWNLOAD_PROMPT_RETRY = 103;
    /**
     * The state codes are compared only in changeState and dialogKeyListener; the initial value 0
     * matches none of them.
     */
    private static final int STATE_DOWNLOADING_CANCEL_PROMPT = 105;
    private static final int STATE_DOWNLOAD_PAGE = 106;
    private static final int STATE_DOWNLOAD_CONFIRM = 107;
    private static final int STATE_INSTALL_PROMPT = 110;

    /** apk MIME type */
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /** base tag of logs */
    private static final String TAG = "UpdateGameCtrl";

    /** downloaded file will be saved to this dir under sd card path */
    public static final String DOWNLOAD_DIR = "ucgamesasdk" + File.separator + "downloads";

    /** 对话框配置 */
    private UpdateGameDialogConfig currentConfig = null;

    /** 对话框单例 */
    private UpdateGameDialog updateDialog = null;

    /** 先前状态 */
    private int previousState = 0;

    /** 当前对话框状态 */
    private int currentState = 0;

    /** 下载地址 */
    private String downloadUrl;

    /** 保存路径 */
    private String savePath;

    /**
     * Assigned only in update()'s ActivityHolder callback; every finish() below assumes that
     * callback has already run.
     */
    private Activity activity = null;

    /** 说明描述 */
    private String description;

    /** 安装广播 */
    private BroadcastReceiver installReceiver;

    /** 安装监听 */
    private AppInstalledListener installedListener;

    /** 返回键事件处理 */
    private DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-up of BACK is consumed, so one press acts once; every other event
            // returns false and is left to the dialog.
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // From the cancel prompt, back means "keep downloading": it restores previousState
                // with the config that changeState captured when the prompt opened.
                if (currentState == STATE_DOWNLOADING_CANCEL_PROMPT) {
                    StatUtil.reportPeg("sg_9g_downloading_x_c");
                    changeState(previousState, currentConfig);
                } else if (currentState == STATE_DOWNLOAD_PAGE || currentState == STATE_INSTALL_PROMPT) {

                    // On the download page or the install prompt there is no running download to
                    // protect, so back ends the whole flow.
                    if (currentState == STATE_INSTALL_PROMPT) {
                        StatUtil.reportPeg("sg_9g_downloading_x_c");
                    }

                    if (currentState == STATE_DOWNLOAD_PAGE) {
                        StatUtil.reportPeg("sg_9g_downpage_x_c");
                    }

                    // 关闭对话框并结束页面
                    dialog.dismiss();
                    UpdateGameController.this.activity.finish();

                    // 注销安装广播 ， 停止监听
                    unregisterInstallReceiver();
                } else {
                    // Any other state, such as downloading or retry, asks for confirmation before
                    // anything is cancelled.
                    changeState(STATE_DOWNLOADING_CANCEL_PROMPT, null);
                }

                return true;
            }

            return false;
        }
    };

    /**
     * 下载指令的回调，结果切换到主线程处理
     */
    private UCCallbackListener<Bundle> dispatchCallback = new UCCallbackListener<Bundle>() {
        @Override
        public void callback(final int statusCode, final Bundle data) {
            // Posting to mainHandler runs every status on the same thread that showDialog uses, so
            // the state fields and the dialog are touched from one thread.
            AccountInfo.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (statusCode) {
                    // 下载完成
                    case 1:
                        onDownloadComplete();
                        break;
                    // Statuses 2 and 5 only delete the partial file; the dialog and the state are
                    // left unchanged.
                    case 2:
                    case 5:
                        FileUtil.delete(savePath);
                        break;
                    // 下载失败
                    case 3:
                        onDownloadFailed();
                        break;
                    // 下载进度
                    case 4:
                        updateProgress(data);
                        break;
                    default:
                        break;
                    }
                }
            });
        }
    };

    /**
     * Initialize
     * 
     * @param listener 安装回调监听
     */
    public UpdateGameController(AppInstalledListener listener) {
        this.installedListener = listener;
    }

    /**
     * 监听安装广播
     */
    private void registerInstallReceiver() {
        // The field doubles as the "registered" flag: a second call does nothing, and
        // unregisterInstallReceiver nulls it so the receiver can be registered again later.
        if (installReceiver == null) {
            installReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The filter has no package-name restriction, so the first PACKAGE_ADDED for
                    // any package while listening runs this branch.
                    if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                        StatUtil.reportPeg("sg_9g_install_success_e");
                        StatUtil.reportPeg("sg_9g_install_success_invoke_activity_e");

                        // 通知上层安装完成
                        if (installedListener != null) {
                            installedListener.onAppInstalled(intent);
                        }

                        // A non-null dialog implies update() already set activity, so finish() has
                        // a target.
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                            activity.finish();
                        }

                        // 注销安装广播 ， 停止监听
                        unregisterInstallReceiver();
                    }

                }

            };

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PACKAGE_ADDED");
            // PACKAGE_ADDED intents carry a package: data URI, so the filter must declare this
            // scheme to match them.
            filter.addDataScheme("package");
            // Registered on AccountInfo.context, not on the activity; unregisterInstallReceiver
            // must use the same context, and it does.
            AccountInfo.context.registerReceiver(installReceiver, filter);
        }
    }

    /**
     * 注销安装广播
     */
    private void unregisterInstallReceiver() {
        if (installReceiver != null) {
            AccountInfo.context.unregisterReceiver(installReceiver);
            installReceiver = null;
        }
    }

    /**
     * 显示下载页确认对话框
     */
    private void showDownloadPage() {
        StatUtil.reportPeg("sg_9g_downpage_p");

        // 产生配置说明
        UpdateGameDialogConfig downloadPageConfig = UpdateGameDialogConfig.createPromptConfig();
        downloadPageConfig.message.imageUrl = description;
        downloadPageConfig.adaptToResolution();

        // 显示对话框
        showDialog(downloadPageConfig, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only the confirm button starts the download; close and cancel both fall to
                // default and end the flow.
                switch (which) {
                case UpdateGameDialog.BUTTON_CONFIRM:
                    StatUtil.reportPeg("sg_9g_downpage_c");
                    // startDownload checks the SD card itself and falls back to the retry dialog
                    // when it is missing.
                    startDownload();
                    break;
                default:
                    StatUtil.reportPeg("sg_9g_downpage_x_c");

                    // 关闭对话框并结束页面
                    dialog.dismiss();
                    activity.finish();

                    // 注销安装广播 ， 停止监听
                    unregisterInstallReceiver();
                    break;
                }

            }
        });
    }

    /**
     * 显示启动安装提示对话框
     */
    private void showInstallPrompt() {
        StatUtil.reportPeg("sg_9g_downloading_p");

        // 获得配置
        UpdateGameDialogConfig installConfig = UpdateGameDialogConfig.createInstallConfig();
        installConfig.message.imageUrl = description;
        installConfig.adaptToResolution();

        // 显示对话框
        showDialog(installConfig, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                // The receiver is registered before the installer launches, so the PACKAGE_ADDED
                // broadcast cannot arrive unheard.
                case UpdateGameDialog.BUTTON_CONFIRM:
                    StatUtil.reportPeg("sg_9g_downloading_c");
                    StatUtil.reportPeg("sg_9g_install_e");

                    // 开启安装广播监听
                    registerInstallReceiver();

                    // 安装
                    CommonUtil.installApk(savePath);
                    break;
                default:
                    StatUtil.reportPeg("sg_9g_downloading_x_c");

                    // 注销安装广播
                    unregisterInstallReceiver();
                    dialog.dismiss();

                    // 结束页面
                    activity.finish();
                    break;
                }

            }
        });
    }

    /**
     * 显示确认对话框
     * 
     * @param config 配置信息
     */
    private void showConfirmDialog(UpdateGameDialogConfig config) {
        StatUtil.reportPeg("sg_9g_downloading_p");
        showDialog(config, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Confirm on the downloading screen does nothing; the download keeps running.
                switch (which) {
                case UpdateGameDialog.BUTTON_CONFIRM:
                    break;
                default:
                    StatUtil.reportPeg("sg_9g_downloading_x_c");
                    // No command is sent here, so the download continues while the cancel prompt
                    // is shown; only its confirm sends download_cancel.
                    changeState(STATE_DOWNLOADING_CANCEL_PROMPT, null);
                    break;
                }

            }
        });
    }

    /**
     * 显示重试对话框
     * 
     * @param config 对话框配置
     */
    private void showRetryDialog(UpdateGameDialogConfig config) {
        showDialog(config, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // In the retry dialog confirm ends the flow and cancel retries; close falls to
                // default and opens the cancel prompt.
                switch (which) {
                case UpdateGameDialog.BUTTON_CONFIRM:
                    dialog.dismiss();
                    activity.finish();
                    break;
                case UpdateGameDialog.BUTTON_CANCEL:
                    // Without a mounted SD card the retry click does nothing and the dialog stays
                    // as it is.
                    if (Storage.isSDCardMounted()) {
                        startDownload();
                    }
                    break;
                default:
                    changeState(STATE_DOWNLOADING_CANCEL_PROMPT, null);
                    break;
                }
            }
        });
    }

    /**
     * 显示取消确认对话框
     */
    private void showCancelConfirm() {
        StatUtil.reportPeg("sg_9g_downloading_cancle_p");
        UpdateGameDialogConfig config = UpdateGameDialogConfig.createCancelConfig();
        config.adaptToResolution();
        showDialog(config, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                // 点击取消按钮后继续下载
                case UpdateGameDialog.BUTTON_CLOSE:
                // Close and cancel both resume: the previous state is shown again with its saved
                // config.
                case UpdateGameDialog.BUTTON_CANCEL:
                    StatUtil.reportPeg("sg_9g_downloading_cancle_n_c");
                    changeState(previousState, currentConfig);
                    break;
                case UpdateGameDialog.BUTTON_CONFIRM:
                    // The command carries the same URL and save path as download_start, so the
                    // dispatcher receives the same download parameters that started it.
                    sendCommand("download_cancel");
                    dialog.dismiss();
                    activity.finish();

                    // 注销安装广播 ， 停止监听
                    unregisterInstallReceiver();
                    StatUtil.reportPeg("sg_9g_downloading_cancle_y_c");
                    break;
                default:
                    break;
                }

            }
        });
    }

    /**
     * 切换更新游戏状态
     * 
     * @param state 更新游戏状态
     * @param config 对话框配置信息
     */
    private void changeState(int state, UpdateGameDialogConfig config) {
        // Captures the config still bound to the dialog before the new one replaces it; the
        // binding in showDialog is posted, so this read sees the old screen.
        currentConfig = updateDialog != null ? updateDialog.getConfig() : null;

        switch (state) {
        case STATE_DOWNLOAD_PROMPT_RETRY:
            showRetryDialog(config);
            break;
        case STATE_DOWNLOAD_CONFIRM:
            showConfirmDialog(config);
            break;
        case STATE_DOWNLOAD_PAGE:
            showDownloadPage();
            break;
        case STATE_INSTALL_PROMPT:
            showInstallPrompt();
            break;
        case STATE_DOWNLOADING_CANCEL_PROMPT:
            showCancelConfirm();
            break;
        default:
            break;
        }

        // The state is updated synchronously even though the dialog rebinds later. Example:
        // downloading (107) and back gives changeState(105), with previous=107 and current=105;
        // pressing "no" then calls changeState(107, the downloading config), which gives
        // previous=105 and current=107.
        previousState = currentState;
        currentState = state;
    }

    /**
     * 启动下载
     */
    private void startDownload() {

        // Without a mounted SD card there is nowhere to save, so the retry config is shown
        // instead.
        if (Storage.isSDCardMounted()) {
            UpdateGameDialogConfig downloadingConfig = UpdateGameDialogConfig.createDownloadingConfig();
            downloadingConfig.message.imageUrl = description;

            // Resets the bar on an existing dialog so that a retry does not start from the old
            // percentage.
            if (updateDialog != null) {
                updateDialog.getContentView().updateProgress(0);
            }

            downloadingConfig.adaptToResolution();
            // The state moves to the downloading screen before the command is sent, so every
            // dispatcher callback finds that state.
            changeState(STATE_DOWNLOAD_CONFIRM, downloadingConfig);
            StatUtil.reportPeg("sg_9g_download_e");
            sendCommand("download_start");
        } else {
            UpdateGameDialogConfig retryConfig = UpdateGameDialogConfig.createRetryConfig();
            retryConfig.adaptToResolution();
            changeState(STATE_DOWNLOAD_PROMPT_RETRY, retryConfig);
        }

    }

    /**
     * 显示对话框
     * 
     * @param config 对话框配置信息
     * @param callback 回调函数
     */
    private void showDialog(final UpdateGameDialogConfig config, final DialogInterface.OnClickListener callback) {
        // The first call creates the single dialog, attaches the back-key listener and shows it;
        // later calls only rebind it, so the window stays open between states.
        AccountInfo.mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (updateDialog == null) {
                    updateDialog = new UpdateGameDialog(activity);
                    updateDialog.setOnKeyListener(dialogKeyListener);
                    updateDialog.bind(config, callback);
                    updateDialog.show();
                } else {
                    updateDialog.bind(config, callback);
                }
            }

        });
    }

    /**
     * 发送指令
     * 
     * @param command 指令
     */
    private void sendCommand(String command) {
        ClassLoader classLoader = UpdateGameController.class.getClassLoader();
        Bundle extras = new Bundle();
        extras.putString("download_url", downloadUrl);
        extras.putString("download_save_path", savePath);
        extras.putBoolean("download_silent", true);   // 静默下载
        // The dispatcher is looked up by command name through this class's loader; the same
        // dispatchCallback receives every status.
        IDispatcher dispatcher = DispatcherFactory.getDispatcher(classLoader, command);
        dispatcher.invoke(command, extras, null, dispatchCallback);
    }

    /**
     * 更新下载状态
     * 
     * @param data 下载状态信息
     */
    private void updateProgress(Bundle data) {
        if (data != null) {
            long fileSize = data.getLong("download_file_size");
            long currentSize = data.getLong("download_current_size");
            // Example: fileSize 2000000 and currentSize 500000 give 100*500000/2000000 = 25;
            // multiplying before dividing keeps whole percents instead of truncating to 0.
            int lastProgress = -1;
            // Until the total size is known (0 or less) there is no share to show.
            int progress = fileSize > 0 ? (int) (100L * currentSize / fileSize) : lastProgress;

            // A -1 progress equals lastProgress, so nothing is drawn until the total size is
            // known.
            if (lastProgress != progress && updateDialog != null) {
                updateDialog.getContentView().updateProgress(progress);
            }
        }
    }

    /**
     * 当下载完成时调用
     */
    private void onDownloadComplete() {
        // A fresh download is saved with the ".tmpl" suffix that update() appends. Example:
        // ".../downloads/game.apk.tmpl" is renamed to ".../downloads/game.apk", and savePath now
        // points at the final name.
        int index = this.savePath.indexOf(".tmpl");

        if (index != -1) {
            final File file = new File(this.savePath);
            this.savePath = this.savePath.substring(0, index);
            file.renameTo(new File(this.savePath));
        }

        // The receiver is registered before installApk so that the install broadcast is caught.
        registerInstallReceiver();
        changeState(STATE_INSTALL_PROMPT, null);
        CommonUtil.installApk(this.savePath);
    }

    /**
     * 当下载失败时调用
     */
    private void onDownloadFailed() {
        UpdateGameDialogConfig errorConfig = UpdateGameDialogConfig.createDownloadErrorConfig();
        errorConfig.adaptToResolution();
        // The partial file is removed before the retry dialog so that the next attempt starts from
        // an empty path.
        FileUtil.delete(this.savePath);
        changeState(STATE_DOWNLOAD_PROMPT_RETRY, errorConfig);
    }

    /**
     * 更新游戏
     */
    public void update() {
        // The file name is derived from downloadUrl with the APK MIME type, so the URL must be set
        // before this call.
        final String guessFileName = URLUtil.guessFileName(downloadUrl, null, APK_MIME_TYPE);

        // The flow starts only inside this callback, once a host activity is delivered; activity
        // and savePath are set here and used by every later step.
        ActivityHolder.requestActivity(new ResultCallback<Activity>() {

            @Override
            public void onResult(Integer status, Activity hostActivity) {
                activity = hostActivity;

                // Example: the SD card path, then "/ucgamesasdk/downloads/", then the guessed
                // name, such as "game.apk".
                savePath = new StringBuffer().append(Storage.getSDCardPath()).append(File.separator)
                    .append(DOWNLOAD_DIR).append("/").append(guessFileName).toString();

                // 判断安装包是否已下载
                File file = new File(savePath);

                // An existing file at the final name is a completed download, because partial
                // files always carry ".tmpl"; the APK is installed from it directly.
                if (file.exists()) {
                    // 已存在则提示安装
                    changeState(STATE_INSTALL_PROMPT, null);
                } else {
                    // 不存在则进入下载页
                    savePath += ".tmpl";
                    changeState(STATE_DOWNLOAD_PAGE, null);
                }
            }
        });

        if (AccountInfo.context != null) {
            try {
                Class<?> proxyClass = this.getClass().getClassLoader().loadClass(
                    "cn.uc.gamesdk.sa.activity.ProxyActivity");

                Intent proxy = new Intent();
                // NEW_TASK is required because the activity is started from a non-activity
                // context; the className extra names MessageActivity for the proxy.
                proxy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                proxy.putExtra("className", MessageActivity.class.getName());
                proxy.setClass(AccountInfo.context, proxyClass);
                AccountInfo.context.startActivity(proxy);
            } catch (ClassNotFoundException e) {
                // When the proxy class cannot be loaded, the error is only reported, and no host
                // activity is started here.
                MsgLog.reportError(TAG, "downLoadNineGame", "INNER", "", e, 2);
            }
        }

    }

    /**
     * 设置更新链接
     * 
     * @param downloadUrl 更新链接
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * 设置更新说明<br>
     * 不设置将采用默认描述
     * 
     * @param description 更新说明
     */
    public void setDescription(String description) {
        // An empty or missing description is replaced by the built-in default text.
        if (StringUtil.isEmpty(description)) {
            this.description = "\u672c\u6d3b\u52a8\u9700\u8981\u5b89\u88c5\u6700\u65b0\u7248\u672c\u300a\u4e5d\u6e38\u6e38\u620f\u4e2d\u5fc3\u300b";
        } else {
            this.description = description;
        }
    }
}
