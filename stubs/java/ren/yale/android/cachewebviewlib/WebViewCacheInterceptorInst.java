// Stand-in for the WebView cache library ren.yale.android.cachewebviewlib (not served here): the
// members YYBH5Webview and WebViewCacheUtils call. Static resources (by extension, over http/https)
// are served from a disk cache under getCacheDir(), fetched once with HttpURLConnection on a miss.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebViewCacheInterceptorInst {

    private static final String TAG = "WebViewCache";
    private static final String[][] TYPES = {
            {"js", "application/javascript"}, {"css", "text/css"}, {"json", "application/json"},
            {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
            {"webp", "image/webp"}, {"svg", "image/svg+xml"}, {"ico", "image/x-icon"},
            {"mp3", "audio/mpeg"}, {"ogg", "audio/ogg"}, {"wav", "audio/wav"},
            {"woff", "font/woff"}, {"woff2", "font/woff2"}, {"ttf", "font/ttf"}, {"otf", "font/otf"}};
    private static final Map<String, String> MIME = new HashMap<String, String>();

    static {
        for (String[] type : TYPES) {
            MIME.put(type[0], type[1]);
        }
    }

    private static WebViewCacheInterceptorInst sInstance;
    private volatile File mCacheDir;

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (sInstance == null) {
            sInstance = new WebViewCacheInterceptorInst();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        if (mCacheDir == null) {
            File dir = new File(context.getCacheDir(), "webview_cache");
            if (dir.isDirectory() || dir.mkdirs()) {
                mCacheDir = dir;
            }
        }
    }

    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    /**
     * 静态资源从缓存返回，未缓存时先下载；其他请求返回 null，由 WebView 自己加载
     */
    public WebResourceResponse interceptRequest(String url) {
        File dir = mCacheDir;
        String mime = dir == null || url == null ? null : staticMime(url);
        if (mime == null) {
            return null;
        }
        File file = new File(dir, md5(url));
        synchronized (file.getName().intern()) {
            if (!file.isFile() && !download(url, file)) {
                return null;
            }
        }
        try {
            String encoding = mime.startsWith("text/") || mime.startsWith("application/") ? "UTF-8" : null;
            Map<String, String> headers = Collections.singletonMap("Access-Control-Allow-Origin", "*");
            return new WebResourceResponse(mime, encoding, 200, "OK", headers, new FileInputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "read cache fail " + url, e);
            return null;
        }
    }

    private static String staticMime(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) || path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        return dot < path.lastIndexOf('/') ? null : MIME.get(path.substring(dot + 1).toLowerCase());
    }

    private static boolean download(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "not cached, http " + conn.getResponseCode() + " " + url);
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            Log.e(TAG, "download fail " + url, e);
            tmp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
