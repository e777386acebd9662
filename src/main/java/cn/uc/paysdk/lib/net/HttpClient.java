/*
 * Sends a form-encoded POST and returns the whole response body as bytes. post builds the body
 * from the parameter map and, when AppConfig.debugHost is set, sends the request to that host
 * instead. It writes the body, checks the status before reading anything, then reads the reply in
 * 4096-byte chunks. The connection is disconnected in the finally block whether the call returns
 * or throws.
 */
package cn.uc.paysdk.lib.net;

import android.text.TextUtils;

import cn.uc.paysdk.lib.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 支付中心的HTTP客户端：表单POST，返回应答正文
 */
public class HttpClient {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * 以表单POST参数，返回应答正文；AppConfig.debugHost 不为空时替换地址的 scheme+host
     *
     * @throws ClientProtocolException
     *             应答状态不是200
     * @throws IOException
     *             网络错误
     */
    public byte[] post(String url, Map<String, String> params) throws IOException {
        // Pairs are joined in the map's iteration order and a null value is sent as an empty
        // string, so a map iterating a=1 then b=null gives a=1&b= .
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        URL target = new URL(url);
        // target.getFile() keeps only the path and query, and resolving that against debugHost
        // takes the scheme, host and port from debugHost; any fragment of the original url is
        // dropped.
        if (!TextUtils.isEmpty(AppConfig.debugHost)) {
            target = new URL(new URL(AppConfig.debugHost), target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes such as 204, ends the call with
            // ClientProtocolException before the body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ClientProtocolException("HTTP " + conn.getResponseCode() + " from " + target);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream resp = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read blocks until at least one byte arrives and returns -1 at end of stream, so with
            // a non-empty buffer the loop stops only at the end.
            while ((n = in.read(buf)) > 0) {
                resp.write(buf, 0, n);
            }
            in.close();
            return resp.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
