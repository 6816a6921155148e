/*
 * Builds and sends HTTP requests and turns every failure into an HttpResponse whose body is a JSON
 * error from PelriTecResult.jsonFormat. request signs a Bundle into a multipart body with
 * buildSignedBody, then posts it on a pool thread through OkHttp in postMultipart. The callback
 * receives the result on that same thread. sendRequest is the HttpURLConnection path, driven by
 * UrlRequest objects (query string) or MultipartRequest objects (raw body). The boundary, the
 * user-agent tag and the 20-second timeout are static fields shared by every path.
 */
package android.support.v4;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.pelritec.sdk.model.PelriTecResult;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class RequestSender {
   
    /** Private fields.*/
    private static String userAgentTag   = "QWHttpClient";
    /**
     * The Content-Type header and the parts must use the same string, so both body builders and
     * both senders read it from here.
     */
    private static String boundary       = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
    /**
     * Used in seconds for connect, read and (OkHttp only) write timeouts; sendRequest multiplies
     * it by 1000 to get milliseconds.
     */
    private static int timeoutSeconds = 20;

    public RequestSender() {
        // old platforms have broken keep-alive connections
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Inner, non-static class, so instances need an enclosing RequestSender, as RequestThread
     * shows with sender.new UrlRequest.
     */
    class HttpRequest {
        public String url;
        /**
         * A key may carry several values; sendRequest adds each one with addRequestProperty, so
         * later values do not replace earlier ones.
         */
        public Map<String, List<String>> headers;
        public HttpRequest(String url,Map<String, List<String>> headers) {
            this.url = url;
            this.headers = headers;
        }
    }

    final class UrlRequest extends HttpRequest {

        public UrlRequest(String url,Map<String, List<String>> headers, Bundle bundle) {
            super(url,headers);
            // Appends only the bundle's String values. Example: {a="1", b=2} gives url?a=1. A
            // bundle with no String values still leaves a trailing '?'.
            this.url = bundle != null ? url +"?"+ buildQueryString(bundle) : url;
        }
    }

    final class MultipartRequest extends HttpRequest {

        /**
         * Sent byte for byte. The no-argument constructor leaves url and headers null, so url and
         * body must be assigned before sendRequest uses them.
         */
        public byte[] body;
        protected MultipartRequest() {
            super(null,null);
        }
    }


    /**
     * Never returns null. Every exception maps to its own negative code with a JSON body: -990003
     * unknown host, -990006 timeout, -990004 other I/O, -990005 anything else. The connection is
     * disconnected in finally on every path.
     */
    static HttpResponse sendRequest(HttpRequest req) {
        HttpURLConnection   conn    = null;
        HttpResponse        ret     = null;

        try {

            conn = (HttpURLConnection) new URL(req.url).openConnection();
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            if (req.headers != null) {
                for (String key : req.headers.keySet()) {
                    for(String s : req.headers.get(key)) {
                        conn.addRequestProperty(key, s);
                    }
                }
            }

            // Takes the http.agent system property plus the tag; if the property is unset, the
            // value starts with "null".
            String userAgent = System.getProperties().getProperty("http.agent") + userAgentTag;
            conn.setRequestProperty("User-Agent", userAgent);


            // setDoOutput makes this a POST with a fixed-length body; other requests keep the
            // default GET.
            if (req instanceof MultipartRequest)  {
                conn.setRequestProperty("Connection","Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+ boundary);
                MultipartRequest multipartReq = ((MultipartRequest) req);

                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setFixedLengthStreamingMode(multipartReq.body.length);
                conn.getOutputStream().write(multipartReq.body);

                int httpResponseCode =  conn.getResponseCode();
                // Integer division keeps only the status class. For example, 204 passes, while 301
                // or 404 become an error response carrying the server's reason phrase and no
                // headers.
                if (httpResponseCode/100 != 2) {
                    String errorMessage =PelriTecResult.jsonFormat(httpResponseCode, conn.getResponseMessage(), null);
                    ret = new HttpResponse(httpResponseCode, null, errorMessage.getBytes());
                }

            }



            /**
             * 请求成功后再处理输入
             */
            if (ret == null)  {
                // For a non-multipart request with a status of 400 or above, getInputStream throws
                // IOException, which ends in the -990004 branch.
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                byte[] body = readAllBytes(in);
                // Status and header fields are read only after the whole body is in memory.
                ret = new HttpResponse(conn.getResponseCode(), conn.getHeaderFields(),body);
            }


        } catch (UnknownHostException e) {
            e.printStackTrace(System.err);

            int errorCode = -990003;
            String errorMessage = PelriTecResult.jsonFormat(errorCode, "网络连接失败,请检查网络",null);

            ret = new HttpResponse(errorCode,null, errorMessage.getBytes());
        } catch (SocketTimeoutException e) {
            e.printStackTrace(System.err);
            int errorCode = -990006;
            String errorMessage = PelriTecResult.jsonFormat(errorCode, "请求超时,请重试",null);

            ret = new HttpResponse(errorCode,null, errorMessage.getBytes());
        } catch (IOException e) {
            e.printStackTrace(System.err);
            int errorCode = -990004;
            String errorMessage = PelriTecResult.jsonFormat(errorCode, "数据获取失败,请稍后重试",null);

            ret = new HttpResponse(errorCode,null, errorMessage.getBytes());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            int errorCode = -990005;
            ret = new HttpResponse(errorCode,null,PelriTecResult.jsonFormat(errorCode,"未知错误,请稍后重试",null).getBytes());
        } finally {
            if (conn!=null) {
                conn.disconnect();
            }
        }

        return ret;
    }
    
    /**
     * OkHttp version of the multipart path. It builds a new client per call with all three
     * timeouts and sends a User-Agent made of the WebView default agent, the tag and "OkHttp".
     * Exceptions map to codes exactly as in sendRequest, but response headers are not kept.
     */
    static HttpResponse postMultipart (String url, byte[] body) {
        HttpResponse ret = null;
        try {
            MediaType multipartDataType = MediaType.parse("multipart/form-data;boundary="+ boundary);
            Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent", getUserAgent()+userAgentTag+"OkHttp").post(RequestBody.create(multipartDataType, body)).build();

            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();

            Response response = httpClient.newCall(request).execute();
            int statusCode = response.code();

            // Only exactly 200 counts as success here; 201 or 204 also become a JSON error built
            // from the reason phrase.
            if (statusCode != 200) {
                String errorMessage = PelriTecResult.jsonFormat(statusCode, response.message(), null);
                ret = new HttpResponse(statusCode, null,  errorMessage.getBytes());
            }

            if (ret == null) {
                BufferedInputStream in = new BufferedInputStream(response.body().byteStream());
                byte[] responseBody = readAllBytes(in);
                ret = new HttpResponse(statusCode, null,  responseBody);
            }
            // Reached only after the body has been copied into memory.
            response.close();

        } catch (UnknownHostException e) {
            e.printStackTrace(System.err);

            int errorCode = -990003;
            String errorMessage = PelriTecResult.jsonFormat(errorCode, "网络连接失败,请检查网络",null);

            ret = new HttpResponse(errorCode,null, errorMessage.getBytes());
        } catch (SocketTimeoutException e) {
            e.printStackTrace(System.err);
            int errorCode = -990006;
            String errorMessage = PelriTecResult.jsonFormat(errorCode, "请求超时,请重试",null);

            ret = new HttpResponse(errorCode,null, errorMessage.getBytes());
        } catch (IOException e) {
            e.printStackTrace(System.err);
            int errorCode = -990004;
            String errorMessage = PelriTecResult.jsonFormat(errorCode, "数据获取失败,请稍后重试",null);

            ret = new HttpResponse(errorCode,null, errorMessage.getBytes());
        } catch (Exception e) {
            e.printStackTrace(System.err);
            int errorCode = -990005;
            ret = new HttpResponse(errorCode,null,PelriTecResult.jsonFormat(errorCode,"未知错误,请稍后重试",null).getBytes());
        }

        return ret;
    }

    /**
     * Prefers the WebView default agent (API 17 and up, using RecordStore.appContext) and falls
     * back to http.agent below that level or when the call throws. If the fallback is null,
     * length() throws, and postMultipart reports that as -990005.
     */
    private static String getUserAgent () {

        String userAgentString;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgentString = WebSettings.getDefaultUserAgent(RecordStore.appContext);
            } catch (Exception e) {
                userAgentString = System.getProperty("http.agent");
            }
        } else {
            userAgentString = System.getProperty("http.agent");
        }

        // escape everything outside printable ASCII
        StringBuilder sb = new StringBuilder();
        int length = userAgentString.length();
        for (int i = 0; i < length; i++) {
            char c = userAgentString.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();



    }

    /**
     * Joins String-valued entries as key=value with '&', in key-set order, URL-encoding both key
     * and value; entries of other types are skipped. Example: {q="a b", n="x&y"} gives
     * q=a+b&n=x%26y. A null bundle gives "".
     */
    public static String buildQueryString(Bundle parameters) {
        if (parameters == null) return "";
        StringBuilder buffer = new StringBuilder();
        Iterator<String> iter = parameters.keySet().iterator();
        boolean isFirst = true;
        while (iter.hasNext()) {
            String key = iter.next();
            Object rawValue = parameters.get(key);
            if (rawValue instanceof String ) {
                String parameterValue = (String) rawValue;
                if (isFirst) {
                    isFirst = false;
                } else {
                    buffer.append("&");
                }
                buffer.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(parameterValue));
            }

        }
        return buffer.toString();
    }

    @SuppressLint("NewApi")
    private static String buildMultipartBody(Bundle parameters, String boundary,String fatherKey)  {
        if (parameters == null) return "";
        StringBuilder buffer = new StringBuilder();
        Iterator<String> iter = parameters.keySet().iterator();
        // the fields of a nested bundle, in the body that buildSignedBody opens and closes
        if (CommonUtils.isEmpty(fatherKey)) buffer.append("--"+boundary+"\r\n");
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = parameters.get(key);
            // Example: fatherKey "user" with key "id" gives the part name user[id].
            String tempKey = CommonUtils.isEmpty(fatherKey) ? key : fatherKey +"[" + key + "]";
            String valueStr = "";
            if (value instanceof  Bundle) {
               String r = buildMultipartBody((Bundle) value,boundary,key);
               valueStr = "";
               buffer.append(r);
               continue;
            }else if (value instanceof String) {
                valueStr = ((String) value);
            }else if (value instanceof Integer ||value instanceof Float ||value instanceof Double ||value instanceof Boolean ) {
                valueStr = String.valueOf(value);
            } else {
                // Other types use toString; a null value becomes an empty part.
                valueStr =  value != null ? value.toString() : "";
            }

            buffer.append("Content-Disposition: form-data; name=\""+ tempKey +"\"");
            buffer.append("\r\n");
            buffer.append("\r\n");
            buffer.append(valueStr);
            buffer.append("\r\n");
            buffer.append("--"+boundary+"");
            buffer.append("\r\n");

        }
        if (CommonUtils.isEmpty(fatherKey)) {
            // Cuts the CRLF after the last boundary so that appending "--" makes the closing
            // --boundary--. An empty top-level bundle therefore yields only --boundary--.
            buffer.setLength(buffer.length() - 2);
            buffer.append("--\r\n");
        }
        return buffer.toString();
    }

    /**
     * Copies the stream into memory in 1 KB chunks until end of stream; the stream itself is not
     * closed here.
     */
    private static byte[] readAllBytes ( BufferedInputStream in) throws IOException {
        int read;
        byte[] data = new byte[1024];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
        while ((read = in.read(data)) != -1) {
            buffer.write(data,0,read);
        }
        return buffer.toByteArray();
    }



    /**
     * Builds the body and its signature in one pass. Keys are sorted with
     * CommonUtils.sortComparator. Each non-Bundle entry becomes a form-data part plus a
     * name=urlencoded(value) pair, and the pairs are joined with '&'. The MD5 of that string plus
     * AppConfig.signKey goes in as the last part, named sign. Nested Bundle entries become parts
     * but stay out of the signature. Example: if a sorts before b, {a="x y", b="2"} signs
     * a=x+y&b=2 followed by the key.
     */
    private static String buildSignedBody(Bundle parameters, String boundary,String fatherKey) {
        if (parameters == null) return "";
        StringBuilder buffer = new StringBuilder();

        StringBuilder signBuilder = new StringBuilder();
        Set sets = parameters.keySet();
        List<String> list = new ArrayList<String>();
        list.addAll(sets);
        Collections.sort(list, CommonUtils.sortComparator);

        buffer.append("--"+boundary+"\r\n");
        for ( String key : list ) {
            Object value = parameters.get(key);
            String tempKey = CommonUtils.isEmpty(fatherKey) ? key : fatherKey +"[" + key + "]";
            String valueStr = "";
            if (value instanceof  Bundle) {
                valueStr = "";
                buffer.append(buildMultipartBody((Bundle) value,boundary,key));
                continue;
            }else if (value instanceof String) {
                valueStr = ((String) value);
            }else if (value instanceof Integer || value instanceof Float  || value instanceof Double  || value instanceof Boolean ) {
                valueStr = String.valueOf(value);
            } else {
                valueStr =  value != null ? value.toString() : "";
            }

            buffer.append("Content-Disposition: form-data; name=\""+ tempKey +"\"");
            buffer.append("\r\n");
            buffer.append("\r\n");
            buffer.append(valueStr);
            buffer.append("\r\n");
            buffer.append("--"+boundary+"");
            buffer.append("\r\n");

            try {
                signBuilder.append(tempKey + "=" + URLEncoder.encode(valueStr,"utf-8"));
            } catch (UnsupportedEncodingException e) {
                signBuilder.append(tempKey + "=" + valueStr);
            }
            signBuilder.append("&");


        }
        String signStr = signBuilder.toString();
        // Drops the trailing '&'. Math.max keeps this valid when no pair was added, leaving an
        // empty string.
        signStr = signStr.substring(0, Math.max(0, signStr.length()-1));
        String sign = CommonUtils.md5(signStr + AppConfig.signKey);
        buffer.append("Content-Disposition: form-data; name=\"sign\"");
        buffer.append("\r\n");
        buffer.append("\r\n");
        buffer.append(sign);
        buffer.append("\r\n");
        // Closing delimiter, so the sign part is always the last one.
        buffer.append("--"+boundary+"--");
        buffer.append("\r\n");
        return buffer.toString();
    };




    /**
     * handle request
     * @param url
     * @param parameters
     * @param callback
     */
    public final void request(final String url, final Bundle parameters, final SdkCallbacks.RequestCallback callback) {

        // The body is built and signed on the caller's thread, so the bundle is read before the
        // task starts. The network call and the callback both run on the pool thread, and the
        // callback gets an HttpResponse whatever the outcome.
        final byte[] bytes = buildSignedBody(parameters, boundary,"").getBytes();

        ExecutorService sExecutor = Executors.newCachedThreadPool();
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse httpResponse = postMultipart(url,bytes);
                if (callback != null) {
                    callback.onRequest(httpResponse);
                }
            }
        });





    }


}
