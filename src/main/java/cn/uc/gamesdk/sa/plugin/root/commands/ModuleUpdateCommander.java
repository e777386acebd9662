/*
 * Checks every package file in the app's ucgamesdk/modules folder against the game's server and
 * swaps in the newer package the server points to. Modules are checked one after another on the
 * calling thread, with one blocking ServerClient request each, so the call lasts for the whole
 * round of requests. Downloads go through replace, which is synchronized on the class, so two
 * checks never write the folder at the same time.
 */
package cn.uc.gamesdk.sa.plugin.root.commands;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.ICall;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.init.protocol.UpdateResponse;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.root.net.ServerClient;
import cn.uc.gamesdk.sa.plugin.utils.common.JsonUtil;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * modules_check_udpate: asks the game's server about each loaded module. A newer package is
 * downloaded into the modules folder while ModuleManager's ".lock" file stands, and the folder's
 * date is recorded so that the next start keeps it.
 */
public class ModuleUpdateCommander implements ICall {
    private static final String TAG = "ModuleUpdate";
    private static final String SERVICE = "sdk.module.check";

    @Override
    public Bundle call(String apiName, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        // The folder sits beside files, under the app's data directory, not inside files itself.
        File dir = new File(AccountInfo.context.getFilesDir().getParent(), "ucgamesdk" + File.separator + "modules");
        File[] modules = dir.listFiles();
        // listFiles gives null when the folder does not exist or is not a directory; then nothing
        // is checked.
        if (modules == null) {
            return null;
        }
        for (File module : modules) {
            PackageInfo info = AccountInfo.context.getPackageManager().getPackageArchiveInfo(module.getPath(), 0);
            // Files that are not package archives do not parse and are skipped.
            if (info == null) {
                continue;
            }
            JSONObject req = JsonUtil.build("pkg_name", info.packageName, "pkg_ver", info.versionCode);
            String resp = ServerClient.request(SERVICE, req.toString());
            UpdateResponse update = new UpdateResponse();
            // An update is taken only when the answer parses, reports success, has an update type
            // above 0 and a non-empty address; a null answer means the server was not reached.
            if (resp != null && update.parseFrom(JsonUtil.from(resp)) && update.isSuccess()
                    && update.getUpdType() > 0 && update.getPkgAddr().length() > 0) {
                replace(dir, module, update.getPkgAddr());
            }
        }
        return null;
    }

    /**
     * Downloads into a .tmp file beside the module and renames it over the module only when the
     * download reports DONE, with the .lock file in place for the whole download. Afterwards both
     * files are removed whatever the outcome, and the folder's lastModified is stored after every
     * attempt.
     */
    private static synchronized void replace(File dir, File module, String url) {
        File lock = new File(dir, ".lock");
        File temp = new File(dir, module.getName() + ".tmp");
        try {
            lock.createNewFile();
            if (DownloadCommander.download(url, temp, null) == DownloadCommander.DONE && temp.renameTo(module)) {
                Log.i(TAG, "updated " + module.getName());
            }
            temp.delete();
            lock.delete();
            SdkPreference.setModulesModifyDate(dir.lastModified());
        } catch (IOException e) {
            Log.w(TAG, module.getName() + ": " + e);
        }
    }
}
