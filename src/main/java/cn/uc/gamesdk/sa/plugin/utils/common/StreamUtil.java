/*
 * Closes streams while swallowing IOException, and reads a whole stream into a string.
 */
package cn.uc.gamesdk.sa.plugin.utils.common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed or broken: nothing left to do
            }
        }
    }

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Loops until read returns -1 at end of stream; each read blocks until data arrives.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded once at the end, so multibyte characters split across buffers stay
        // whole.
        return new String(out.toByteArray(), "UTF-8");
    }
}
