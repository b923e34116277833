/*
 * Sends one GET or POST through HttpURLConnection and returns the status code and body text in an
 * HttpCallResult, never throwing. getErrMsgInner turns a failed result into a JSON string shaped
 * like a server reply, with ret and msg, so callers can parse failures like normal answers.
 * SystemService uses this class for its log uploads.
 */
package com.zennolio.gamesdk.net.net;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * HTTP 请求（HttpURLConnection，使用系统代理设置）
 */
public class HttpUtility {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * Milliseconds; the 10 s limit applies separately to connecting and to each read.
     */
    private static final int TIME_OUT = 10000;

    /**
     * params 为已编码的 k=v&k=v：GET 时拼在 url 后，POST 时作为表单提交；不返回 null
     */
    public HttpCallResult callHttpRequestAndResponse(String url, String charset, String params, HttpMethod method) {
        HttpCallResult callResult = new HttpCallResult();
        HttpURLConnection conn = null;
        try {
            // A null or empty charset means UTF-8; an unknown name throws and ends in the catch
            // with state 0.
            Charset cs = Charset.forName(TextUtils.isEmpty(charset) ? "UTF-8" : charset);
            String body = params == null ? "" : params;
            // Any method other than POST, including null, is sent as GET.
            boolean isGet = method != HttpMethod.POST;
            if (isGet && body.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + body;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setRequestMethod(isGet ? "GET" : "POST");
            if (!isGet) {
                conn.setDoOutput(true);
                // The body is encoded in the same charset the header names, so the server decodes
                // it as it was sent.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs.name());
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(cs));
                out.close();
            }
            callResult.state = conn.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which may be null; in that
            // case result stays null.
            InputStream in = callResult.state < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bos.write(buf, 0, n);
                }
                in.close();
                callResult.result = new String(bos.toByteArray(), cs);
            }
        } catch (Exception e) {
            // Failures are only logged; state keeps whatever was set, and it is 0 if no response
            // code was read.
            Log.e("xinxin", "http error " + url + " : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return callResult;
    }

    /**
     * 请求失败时按服务器的格式生成错误信息
     */
    public String getErrMsgInner(HttpCallResult result) {
        int state = result == null ? 0 : result.state;
        try {
            JSONObject json = new JSONObject();
            // E.g. state 503 gives ret 503 with a server error message naming 503, while state 0
            // or a null result gives ret -1 and a network failure message.
            json.put("ret", state > 0 ? state : -1);
            json.put("msg", state > 0 ? "服务器错误(" + state + ")" : "网络连接失败，请检查网络");
            return json.toString();
        } catch (Exception e) {
            return "{\"ret\":-1,\"msg\":\"\"}";
        }
    }
}
