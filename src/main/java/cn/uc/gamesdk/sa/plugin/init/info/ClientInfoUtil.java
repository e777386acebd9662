/*
 * Produces the client id (CI). It is read from SdkPreference when one is already stored. Otherwise
 * a new id is digested from the Android id, the IMEI and the install id, and then saved back so
 * later calls reuse it. Either way the id is also written into AccountInfo.clientId and
 * AccountInfo.userId. AccountInfo.context must be set before the first call, because the phone
 * lookups read it.
 */
package cn.uc.gamesdk.sa.plugin.init.info;

import android.content.Context;
import android.util.Log;

import cn.uc.gamesdk.sa.plugin.init.log.StatReporter;
import cn.uc.gamesdk.sa.plugin.root.common.AccountInfo;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;
import cn.uc.gamesdk.sa.plugin.utils.common.PhoneInfoUtil;
import cn.uc.gamesdk.sa.plugin.utils.settings.SdkPreference;

/**
 * 获取客户端的用户信息 获取客户端时要用到的关键信息
 */
public class ClientInfoUtil {

    private static final String TAG = "ClientInfoUtil";

    /**
     * 获取当前用户的CI ClientID
     */

    public static String getClientId() {

        Context context = AccountInfo.context;
        String tempci = SdkPreference.getCi(); // 先获取一下CI
        // A null or empty stored value both count as missing, so only then is a new id generated
        // and the "sg_ci_create" peg reported.
        if (tempci == null || tempci.isEmpty()) {
            StatReporter.reportPegStart("sg_ci_create");
            String androidId = PhoneInfoUtil.getAndroidId(context);
            if ((androidId == null || androidId.isEmpty())) {
                Log.e(TAG, "getCI: Failed to getAndroidId, use"
                        + " XXXXXXXXX instead !");
                // A fixed placeholder keeps the digest input well-formed, so devices without an
                // Android id still get an id.
                androidId = "XXXXXXXXXX";
            } else {
                Log.v(TAG, "getCI: Succeed to getAndroidId [" + androidId
                        + "]!");
            }

            String imei = PhoneInfoUtil.getIMEI(context);
            if (imei == null || imei.isEmpty()) {
                imei = "XXXXXXXXXX";
                Log.e(TAG, "Failed to getIMEI, use XXXXXXXXX instead !");
            } else {
                Log.v(TAG, "getCI: Succeed to getIMEI[" + imei + "]!");
            }
            String installTime = PhoneInfoUtil.getInstallId(context);
            // The three parts are joined with dashes before digesting, e.g. "a1-XXXXXXXXXX-77".
            // The install id is used as returned, without the placeholder check applied to the
            // other two.
            tempci = ByteStrings.digest(androidId + "-" + imei + "-" + installTime);

            Log.v(TAG, "getCI: Gnerate [ci:" + tempci
                    + "] with [installTime:" + installTime + "]");

            SdkPreference.setCi(tempci);
        }
        // clientId and userId are always set to the same value, whether it was cached or newly
        // generated.
        AccountInfo.clientId = tempci;
        AccountInfo.userId = tempci;
        return tempci;

    }

}
