/*
 * Runs downloads on AsynThreadPool and reports to the caller's listener from the download thread.
 * download_start creates a Task, registers it under its url in running and queues it. The Task
 * calls download, which streams the body into the file and reports progress after each chunk, then
 * removes the url and sends the final status. download_cancel only raises the Task's flag, which
 * download checks between chunks.
 */
package cn.uc.gamesdk.sa.plugin.root.commands;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.utils.common.AsynThreadPool;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * download_start ("download_url", "download_save_path") fetches the file off the caller's thread
 * and tells the listener: 4 progress ("download_file_size", "download_current_size"), then 1
 * done, 3 failed or 2 cancelled. download_cancel stops the download of that url.
 */
public class DownloadCommander implements ICall {
    private static final String TAG = "DownloadCommander";
    public static final int DONE = 1;
    public static final int CANCELLED = 2;
    public static final int FAILED = 3;
    public static final int PROGRESS = 4;

    /**
     * Keyed by url, so a second start for the same url replaces the first task here: cancel then
     * reaches only the newer task, and whichever task finishes first removes the key.
     */
    private static final Map<String, Task> running = new ConcurrentHashMap<String, Task>();

    @Override
    @SuppressWarnings("unchecked")
    public Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        // Both apis use the url; any api other than download_cancel starts a download.
        String url = params.getString("download_url");
        if ("download_cancel".equals(apiName)) {
            Task task = running.get(url);
            if (task != null) {
                task.cancelled = true;
            }
        } else {
            // Unchecked cast: the listener must accept a Bundle, because progress and final
            // results both arrive as Bundles.
            Task task = new Task(url, params.getString("download_save_path"), (UCCallbackListener<Bundle>) listener);
            running.put(url, task);
            AsynThreadPool.getInstance().runThread(task);
        }
        return null;
    }

    /**
     * Fetches url into the file; DONE, FAILED or CANCELLED. The task, when given, gets the progress
     * and may cancel.
     */
    public static int download(String url, File file, Task task) {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and fifteen between reads; a timeout throws and ends as
            // FAILED.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status but 200 fails before the file is opened; finally still disconnects.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return FAILED;
            }
            // -1 when the server sends no length, and progress then reports -1 as the size.
            long size = conn.getContentLength();
            // A path with no parent makes getParentFile null; the resulting exception is caught
            // and FAILED returned.
            file.getParentFile().mkdirs();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                // Checked after each read and before writing it, so a cancel leaves the bytes
                // written so far in the file and returns CANCELLED.
                if (task != null && task.cancelled) {
                    return CANCELLED;
                }
                out.write(buf, 0, n);
                current += n;
                if (task != null) {
                    // For example, a 20000-byte body read in full 8192-byte chunks reports 8192,
                    // 16384 and 20000; reads that return less give more, smaller steps.
                    task.progress(size, current);
                }
            }
            return DONE;
        } catch (Exception e) {
            Log.w(TAG, url + ": " + e);
            return FAILED;
        } finally {
            StreamUtil.close(out);
            StreamUtil.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static class Task implements Runnable {
        private final String url;
        private final String savePath;
        private final UCCallbackListener<Bundle> listener;
        private volatile boolean cancelled = false;

        Task(String url, String savePath, UCCallbackListener<Bundle> listener) {
            this.url = url;
            this.savePath = savePath;
            this.listener = listener;
        }

        /**
         * Called on the download thread for every chunk written.
         */
        void progress(long size, long current) {
            Bundle data = new Bundle();
            data.putLong("download_file_size", size);
            data.putLong("download_current_size", current);
            listener.callback(PROGRESS, data);
        }

        @Override
        public void run() {
            int status = download(url, new File(savePath), this);
            // The url leaves running before the listener hears the final status, so the listener
            // can start the same url again.
            running.remove(url);
            Bundle data = new Bundle();
            data.putString("download_url", url);
            data.putString("download_save_path", savePath);
            // The final Bundle carries the url and the save path, not sizes.
            listener.callback(status, data);
        }
    }
}
