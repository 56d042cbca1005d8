/*
 * Builds form-encoded POST requests to the server configured in FrameworkManager and sends them
 * through OkHttp clients that are created once and then reused. newParamBuilder and newUrlBuilder
 * start every body with the same five identity fields, and buildRequest joins a relative path to
 * FrameworkManager's baseUrl and adds the "atom" header. requestInitToken makes a blocking call,
 * while sendMessage queues an asynchronous one. Both clients check TLS against the platform's
 * default trust store and hostname verifier, and the cache client adds a disk cache.
 * FileUploadBody streams a file as a request body and reports progress on the main thread.
 */
package com.pelvador.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvador.logmanager.L;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class PelvadorApiClient {

    private static final String TAG = "VHAPI";
    private static final String CLIENT_TYPE = "android";
    /**
     * Created on the first getClient call and reused afterwards, so every request made through
     * getClient shares one connection pool.
     */
    private static OkHttpClient client;
    /**
     * Public, so other code can read it directly, but it stays null until getCacheClient has run
     * once.
     */
    public static OkHttpClient cacheClient;

    /**
     * Callers add their own fields to the returned builder; sendMessage adds body, type, context,
     * channel and audit fields after these five.
     */
    public static FormBody.Builder newParamBuilder(String accessToken) {
        return new FormBody.Builder()
                .add("client", CLIENT_TYPE)
                .add("app_id", FrameworkManager.getInstance().appId)
                .add("package_check", FrameworkManager.getInstance().packageCheck)
                .add("third_party_user_id", FrameworkManager.getInstance().thirdPartyUserId)
                .add("access_token", accessToken);
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            // The trust manager is passed next to the socket factory because this OkHttp overload
            // needs both. Read and write timeouts are left at OkHttp's defaults, and only the
            // connect timeout is set here.
            client = new OkHttpClient.Builder().sslSocketFactory(createTrustSocketFactory(), new SystemTrustManager())
                    .hostnameVerifier(new SystemHostnameVerifier())
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Uses the literal token "pelvador". Returns null when the response check fails or an IOException
     * occurs.
     */
    public static String requestInitToken() {
        FormBody.Builder params = newParamBuilder("pelvador");
        try {
            Request request = buildRequest("v1/init/start", params.build());
            // execute() blocks the calling thread until the response arrives, so on Android this
            // must run off the main thread.
            Response response = getClient().newCall(request).execute();
            if (response.isSuccessful()) {
                // string() reads the whole body and closes the response.
                return response.body().string();
            }
            // Only the unsuccessful path reaches this line; closing the response releases its
            // connection before the method falls through to return null.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Request buildRequest(String path, RequestBody body) {
        return new Request.Builder()
                .header("atom", FrameworkManager.getInstance().atom)
                .url(FrameworkManager.getInstance().baseUrl + path)
                .post(body)
                .build();
    }

    /**
     * Carries the same five fields as newParamBuilder but as multipart form data, so a file part,
     * for example a FileUploadBody, can be added next to them.
     */
    public static MultipartBody.Builder newUrlBuilder(String accessToken) {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("client", CLIENT_TYPE)
                .addFormDataPart("app_id", FrameworkManager.getInstance().appId)
                .addFormDataPart("package_check", FrameworkManager.getInstance().packageCheck)
                .addFormDataPart("third_party_user_id", FrameworkManager.getInstance().thirdPartyUserId)
                .addFormDataPart("access_token", accessToken);
    }


    /**
     * 发送消息到服务器
     *
     * @param body        消息内容
     * @param token       访问令牌
     * @param msgClientId 消息类型
     * @param channelId   频道 ID
     * @param roomId      房间 ID，为空时不传
     * @param callback    回调，为 null 时只打印返回结果
     */
    public static void sendMessage(String body, String token, String msgClientId, String channelId, String roomId, Callback callback) {
        // This overload always sends no_audit as "0".
        sendMessage(body, token, msgClientId, channelId, roomId, "0", callback);
    }

    public static void sendMessage(String body, String token, String msgClientId, String channelId, String roomId, String noAudit, Callback callback) {
        FormBody.Builder params = newParamBuilder(token)
                .add("body", body)
                .add("type", msgClientId)
                .add("context", FrameworkManager.getInstance().getMessageContext())
                .add("channel_id", channelId)
                .add("no_audit", noAudit);
        if (!android.text.TextUtils.isEmpty(roomId)) {
            params.add("room_id", roomId);
        }
        Call call = getClient().newCall(buildRequest("v2/message/send", params.build()));
        // Either way the callback runs on an OkHttp background thread, not on the Android main
        // thread.
        if (callback == null) {
            call.enqueue(new LogCallback());
        } else {
            call.enqueue(callback);
        }
    }

    /**
     * Fallback used by sendMessage when the caller passes no callback: it hands a failure message
     * to L.e and the response text to L.i.
     */
    public static class LogCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            L.e(TAG, e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // string() consumes the body and closes it.
            L.i(TAG, response.body().string());
        }
    }

    // Delegates certificate checks to the platform's default trust store.
    private static class SystemTrustManager implements X509TrustManager {
        private final X509TrustManager delegate;

        /**
         * Initializing the factory with a null KeyStore makes it load the platform's default CA
         * store, and the first X509TrustManager found becomes the delegate. Any exception is
         * swallowed and leaves delegate null, and then every check below throws
         * CertificateException, so connections fail instead of passing unchecked.
         */
        SystemTrustManager() {
            X509TrustManager found = null;
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        found = (X509TrustManager) manager;
                        break;
                    }
                }
            } catch (Exception e) {
            }
            delegate = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("No default trust manager");
            }
            delegate.checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            if (delegate == null) {
                throw new CertificateException("No default trust manager");
            }
            delegate.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // With no delegate this returns an empty array rather than null.
            return delegate != null ? delegate.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    private static class SystemHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Delegates to HttpsURLConnection's default verifier, which matches the host name
            // against the server certificate.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    /**
     * Builds a TLS context whose only trust manager is a SystemTrustManager. Passing null key
     * managers means no client certificate is offered. If any step throws, the exception is
     * swallowed and null is returned.
     */
    private static SSLSocketFactory createTrustSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new SystemTrustManager()}, new SecureRandom());
            factory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return factory;
    }

    /**
     * The context is used only on the first call, to find the cache directory; later calls return
     * the same client whatever context they pass.
     */
    public static OkHttpClient getCacheClient(Context context) {
        if (cacheClient == null) {
            // 10 * 1024 * 1024 = 10,485,760 bytes, stored in the app's cache directory.
            Cache httpCache = new Cache(context.getCacheDir(), 10 * 1024 * 1024);
            cacheClient = new OkHttpClient.Builder().cache(httpCache)
                    .sslSocketFactory(createTrustSocketFactory(), new SystemTrustManager())
                    .hostnameVerifier(new SystemHostnameVerifier())
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .build();
        }
        return cacheClient;
    }

    /**
     * A request body that streams a file from disk and posts the bytes left after each chunk to an
     * optional listener.
     */
    public static class FileUploadBody extends RequestBody {
        protected File file;
        protected String contentType;
        protected UploadProgressListener listener;
        /**
         * Bound to the main looper, so onProgress always runs on the UI thread, in the order the
         * chunks were written.
         */
        private Handler handler;

        public FileUploadBody(String type, File file, UploadProgressListener listener) {
            this.file = file;
            contentType = type;
            this.listener = listener;
            handler = new Handler(Looper.getMainLooper());
        }


        @Override
        public long contentLength() throws IOException {
            // File.length() returns 0 for a missing file, so OkHttp is told the body is empty.
            return file.length();
        }

        @Override
        public MediaType contentType() {
            // MediaType.parse returns null when the string is not a valid media type, and the body
            // is then sent with no content type.
            return MediaType.parse(contentType);
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long bytesWritten;
                // A one-element array, so the anonymous Runnable can decrement it. It is changed
                // only on the main thread, so the posted updates see it shrink in order.
                final long[] remaining = {contentLength()};
                final long total = contentLength();
                // Writes the file in 2048-byte chunks and reports the remaining bytes on the main thread.
                while ((bytesWritten = source.read(buffer, 2048)) != -1) {
                    // read may return fewer than 2048 bytes, so the count actually read is what
                    // gets written and reported.
                    sink.write(buffer, bytesWritten);
                    if (listener != null) {
                        final long chunk = bytesWritten;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: for a 5000-byte file, reads of 2048, 2048 and 904
                                // report remain 2952, 904 and then 0 with done true. An empty file
                                // reads -1 at once, so the listener is never called at all.
                                listener.onProgress(total, remaining[0] -= chunk, remaining[0] == 0);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown after logging so OkHttp fails the call instead of sending a truncated
                // body.
                throw e;
            }
        }


        public interface UploadProgressListener {
            /**
             * total is the file length, remain is the bytes not yet reported, and done is true
             * once remain reaches 0.
             */
            void onProgress(long total, long remain, boolean done);
        }
    }

}
