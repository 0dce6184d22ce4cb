/*
 * Sends HTTP requests with HttpURLConnection on a new thread per call and delivers the outcome to
 * the main thread through a Handler on the main Looper. Every asynchronous entry point except
 * login goes through request(). request() opens the connection with a rewritten and
 * percent-encoded URL, writes a form body for POST, and reads the body only on status 200. It can
 * also unwrap a {success, errMsg, data} envelope. login() follows the same steps but stores the
 * session cookie in the "login_cookie" preferences, which the cookie variants and post() read back
 * as the Cookie header. post() uploads a file synchronously on the caller's thread.
 */
package cn.zenredex.panocooker.httpUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.zenredex.panocooker.CallBack;
import cn.zenredex.panocooker.ICallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求工具类：请求在后台线程执行，回调在主线程执行
 */
public class Downloading {
    /**
     * User-facing text for any failure that is neither a JSON error nor a non-200 status.
     */
    private static final String NET_ERROR = "网络连接异常，请检查网络";
    /**
     * Milliseconds, applied to both connect and read, so each phase may wait up to 15 s before
     * failing.
     */
    private static final int TIMEOUT = 15000;

    /**
     * 系统属性 panocooker.server 设置时，替换 url 的协议、主机和端口，保留路径和参数
     */
    public static String rewrite(String url) {
        // A missing or empty property, or a null url, returns the url unchanged, so rewriting is
        // off by default.
        String server = System.getProperty("panocooker.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        // A url without "://" is returned as is, so relative urls are never rewritten.
        int start = url.indexOf("://");
        if (start < 0) {
            return url;
        }
        int end = start + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        // Drops one trailing slash so that the server plus the kept path does not produce "//".
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(end);
    }

    /**
     * context is unused by this variant, and no cookie is sent.
     */
    public static void doClientGet(String url, Context context, CallBack callBack) {
        request("GET", url, null, null, callBack, false);
    }

    /**
     * Sends the stored login cookie. If none has been saved, getCookie returns "" and open() adds
     * no Cookie header.
     */
    public static void doClientGetCookie(String url, Context context, CallBack callBack) {
        request("GET", url, null, getCookie(context), callBack, false);
    }

    /**
     * 读取 {success, errMsg, data}，成功时把 data 交给 onSuccess
     */
    public static void doClientGetCookie1(String url, Context context, CallBack callBack) {
        request("GET", url, null, getCookie(context), callBack, true);
    }

    public static void doClientPost(String url, Map<String, String> map, Context context, CallBack callBack) {
        request("POST", url, map, null, callBack, false);
    }

    public static void doClientPostCookie(String url, Map<String, String> map, Context context, CallBack callBack) {
        request("POST", url, map, getCookie(context), callBack, false);
    }

    /**
     * Same request as doClientPost but without needing a Context.
     */
    public static void doClientPostTest(String url, Map<String, String> map, CallBack callBack) {
        request("POST", url, map, null, callBack, false);
    }

    /**
     * 登录：成功时保存服务器返回的会话 cookie
     */
    public static void login(final String url, final Map<String, String> map, final Context context, final ICallBack callBack) {
        // Unlike request(), this uses ICallBack, whose onSuccess takes no argument, and parses the
        // envelope itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open("POST", url, null);
                    writeForm(conn, map);
                    String body = readBody(conn);
                    JSONObject jsonObject = new JSONObject(body);
                    // optBoolean gives false when "success" is missing, so such a body is reported
                    // as a failure, with errMsg being "" if that key is absent too.
                    if (jsonObject.optBoolean("success")) {
                        StringBuilder cookie = new StringBuilder();
                        // Collects every Set-Cookie header and keeps only the name=value part
                        // before the first ';'. The header with a null key fails equalsIgnoreCase
                        // and is skipped. For example, "a=1; Path=/" and "b=2; HttpOnly" become
                        // "a=1; b=2".
                        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                                continue;
                            }
                            for (String value : header.getValue()) {
                                if (cookie.length() > 0) {
                                    cookie.append("; ");
                                }
                                cookie.append(value.split(";")[0].trim());
                            }
                        }
                        // commit() writes synchronously on this worker thread before onSuccess is
                        // posted, so the cookie is stored by the time the callback runs. With no
                        // Set-Cookie header, "" overwrites any earlier cookie.
                        context.getSharedPreferences("login_cookie", Context.MODE_PRIVATE)
                                .edit().putString("cookie", cookie.toString()).commit();
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess();
                            }
                        });
                    } else {
                        final String errMsg = jsonObject.optString("errMsg");
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed(errMsg);
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any failure, including a non-200 status or a malformed body, is turned into
                    // user text by message().
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed(message(e));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 同步上传文件（multipart/form-data，字段 file），返回服务器的响应
     */
    public static String post(String localFilePath, String uploadUrl, Context context) throws IOException, JSONException {
        // A UUID with the dashes removed gives a boundary that is very unlikely to appear inside
        // the file bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        File file = new File(localFilePath);
        // Runs and blocks on the calling thread; Android rejects network calls on the main thread,
        // so callers need a worker thread.
        HttpURLConnection conn = open("POST", uploadUrl, getCookie(context));
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        // Streams the file in 8 KB chunks instead of loading it whole into memory.
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The boundary followed by "--" marks the end of the multipart body.
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.flush();
        out.close();
        // A non-200 status throws ServerException; otherwise the raw body is returned without any
        // envelope parsing.
        return readBody(conn);
    }

    /**
     * Shared asynchronous path. result and error are computed on a worker thread, then exactly one
     * of onSuccess or onFailed runs on the main thread, chosen by whether error is null.
     */
    private static void request(final String method, final String url, final Map<String, String> map,
                                final String cookie, final CallBack callBack, final boolean unwrap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                String error = null;
                try {
                    HttpURLConnection conn = open(method, url, cookie);
                    // Only POST writes a body; for GET the map is ignored.
                    if ("POST".equals(method)) {
                        writeForm(conn, map);
                    }
                    result = readBody(conn);
                    if (unwrap) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optBoolean("success")) {
                            Object data = jsonObject.opt("data");
                            // Missing or JSON-null data becomes "", and anything else becomes its
                            // toString(), so an object or array arrives as JSON text.
                            result = data == null || data == JSONObject.NULL ? "" : data.toString();
                        } else {
                            // optString returns "" when errMsg is absent, which is not null, so
                            // onFailed still runs, with an empty message.
                            error = jsonObject.optString("errMsg");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Assigned only so result is definitely set; onFailed runs in this case, so
                    // the null is never delivered.
                    result = null;
                    error = message(e);
                }
                // Copied into final locals so the anonymous Runnable can capture them.
                final String s = result;
                final String e = error;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            callBack.onSuccess(s);
                        } else {
                            callBack.onFailed(e);
                        }
                    }
                });
            }
        }).start();
    }

    private static HttpURLConnection open(String method, String url, String cookie) throws IOException {
        // rewrite runs before encode, so the server override applies to the raw url and the
        // combined string is then encoded.
        HttpURLConnection conn = (HttpURLConnection) new URL(encode(rewrite(url))).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        // An empty stored cookie adds no Cookie header.
        if (cookie != null && !cookie.isEmpty()) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }

    private static void writeForm(HttpURLConnection conn, Map<String, String> map) throws IOException {
        // A null map writes no body and sets no Content-Type.
        if (map == null) {
            return;
        }
        StringBuilder form = new StringBuilder();
        // Keys and values are URL-encoded in UTF-8 and joined with '&' in the map's iteration
        // order. For example, name "a b" and id "1" give name=a+b&id=1.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] bytes = form.toString().getBytes("UTF-8");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(bytes);
        out.close();
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        // Any status other than 200, including other 2xx codes such as 204, becomes
        // ServerException carrying the code. For example, 500 gives 服务器异常(500).
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new ServerException("服务器异常(" + code + ")");
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        conn.disconnect();
        // Decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }

    /**
     * 对 url 中的空格和非 ASCII 字符做 UTF-8 百分号编码（已编码的部分不变），与 Android 自带的 HTTP 栈一致
     */
    private static String encode(String url) throws IOException {
        // Works on the UTF-8 bytes. Bytes up to 0x20, bytes from 0x7F up (which covers every byte
        // of a multi-byte character) and the listed characters become %XX. '%' is kept, so
        // existing escapes pass through unchanged. For example, a space becomes %20, and a Chinese
        // character becomes three %XX triplets.
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes("UTF-8")) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static String message(Exception e) {
        // JSON errors map to 数据解析异常, ServerException to its own text with the status code, and
        // everything else, including timeouts and other I/O errors, to NET_ERROR.
        if (e instanceof JSONException) {
            return "数据解析异常";
        }
        if (e instanceof ServerException) {
            return e.getMessage();
        }
        return NET_ERROR;
    }

    /**
     * 服务器返回了非 200 的状态码
     */
    private static class ServerException extends IOException {
        ServerException(String message) {
            super(message);
        }
    }

    /**
     * Returns "" when nothing was saved; uses the same preferences file and key that login()
     * writes.
     */
    private static String getCookie(Context context) {
        return context.getSharedPreferences("login_cookie", Context.MODE_PRIVATE).getString("cookie", "");
    }

    /**
     * Posts to the main Looper's queue, so callbacks may touch views safely.
     */
    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
