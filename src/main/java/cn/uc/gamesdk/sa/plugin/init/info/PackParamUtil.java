/*
 * Reads packaging parameters from two Base64-encoded asset files: the game id from UCGameInfo.ini
 * and the channel id from UCGameConfig.ini. Each file is wrapped in a PackParamFile, which loads
 * its file on the first get and then answers from a map. The channel file's map is seeded with a
 * default before loading. File entries overwrite that default, and the default survives if the
 * file is missing or lacks the key.
 */
package cn.uc.gamesdk.sa.plugin.init.info;

import cn.uc.gamesdk.sa.plugin.init.log.Logger;
import cn.uc.gamesdk.sa.plugin.utils.codec.Base64Codec;
import cn.uc.gamesdk.sa.plugin.utils.codec.ByteStrings;
import cn.uc.gamesdk.sa.plugin.utils.common.ContextHelper;
import cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil;
import cn.uc.gamesdk.sa.plugin.utils.common.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class PackParamUtil {

    /**
     * 默认的gameid
     */
    private static final int DEFAULT_GAME_ID = 0;
    /**
     * 默认的channelid
     */
    private static final String DEFAULT_CHANNEL_ID = "JY_2";
    private static final String TAG = "PackParamUtil";
    private static final String CONFIG_FILE_NAME = "UCGameConfig.ini";
    private static final String GAME_INFO_FILE_NAME = "UCGameInfo.ini";
    private static final String KEY_GAME_ID = "gameId";
    private static final String KEY_CHANNEL_ID = "channelId";
    private static final PackParamFile channelConfig = new PackParamFile(
            CONFIG_FILE_NAME);
    private static final PackParamFile gameInfo = new PackParamFile(
            GAME_INFO_FILE_NAME);

    static {
        // This runs in the static initializer, before any get triggers loading, which is why a
        // loaded value can replace the default.
        channelConfig.put(KEY_CHANNEL_ID, DEFAULT_CHANNEL_ID);
    }

    /**
     * A missing value gives 0, and so does a value that fails to parse. For example "123" gives
     * 123, while "abc" is caught and also gives 0.
     */
    public static int getPackGameId() {
        String gameId = gameInfo.get(KEY_GAME_ID);
        int resultId = DEFAULT_GAME_ID;
        if (gameId == null) {
            Logger.debug(TAG, "getPackGamelId",
                    "不能读取gameId,文件：UCGameInfo.ini");
        } else {
            try {
                resultId = Integer.valueOf(gameId);
            } catch (Exception e) {
                Logger.debug(TAG, "getPackGamelId", "find invalid gameId:"
                        + gameId);
                resultId = DEFAULT_GAME_ID;
            }
        }
        return resultId;
    }

    public static String getPackChannelId() {
        return channelConfig.get(KEY_CHANNEL_ID);
    }

    /**
     * Stores key/value pairs for one asset file. Values added with put stay unless the file
     * supplies the same key.
     */
    private static class PackParamFile {

        private final String fileName;
        private Map<String, String> params = new HashMap<String, String>();
        private boolean loaded;

        PackParamFile(String fileName) {
            this.fileName = fileName;
        }

        void put(String key, String value) {
            params.put(key, value);
        }

        // Reads the encoded asset once; each line decodes to "key=value"
        private void ensureLoaded() {
            if (!loaded) {
                BufferedReader buffReader = null;
                try {
                    InputStream in = ContextHelper.assets().open(fileName);
                    InputStreamReader inReader = new InputStreamReader(in);
                    buffReader = new BufferedReader(inReader,
                            1024);
                    String line = "";
                    while ((line = buffReader.readLine()) != null) {
                        line = ByteStrings.bytesToString(Base64Codec
                                .decode(line));
                        // The limit of 2 keeps later '=' characters in the value, so "k=a=b" maps
                        // k to "a=b".
                        String[] values = line.split("=", 2);
                        // Lines with no '=' or with an empty key or value are skipped. The value
                        // is trimmed, but the key is not.
                        if (2 == values.length && !StringUtil.isEmpty(values[0])
                                && !StringUtil.isEmpty(values[1])) {
                            params.put(values[0], values[1].trim());
                        }
                    }
                } catch (IOException e) {
                    Logger.reportError(
                            TAG,
                            "ensureLoaded",
                            "io",
                            "解析打包参数信息错误:" + fileName,
                            e,
                            2);
                } catch (Exception e) {
                    Logger.reportError(
                            TAG,
                            "ensureLoaded",
                            "io",
                            "解析打包参数信息错误:" + fileName,
                            e,
                            2);
                } finally {
                    StreamUtil.close(buffReader);
                }
                // This is set even when reading failed, so a missing or bad file is never retried,
                // and get then returns only pre-seeded values or null.
                loaded = true;
            }
        }

        /**
         * Every lookup goes through ensureLoaded, so the first get of either file reads the asset.
         */
        String get(String key) {
            ensureLoaded();
            return params.get(key);
        }
    }

}
