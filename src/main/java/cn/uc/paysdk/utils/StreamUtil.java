/*
 * Reads a whole stream as text by delegating to the plugin's StreamUtil, and closes the stream
 * even when reading throws.
 */
package cn.uc.paysdk.utils;

import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readAll(InputStream in) throws IOException {
        try {
            return cn.uc.gamesdk.sa.plugin.utils.common.StreamUtil.readText(in);
        } finally {
            in.close();
        }
    }
}
