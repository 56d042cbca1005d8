/*
 * Loads images through one shared OkHttp client. displayImage shows the placeholder and tags the
 * view with its URL, then fetches and decodes the bytes on OkHttp's thread. The bitmap is posted
 * to the main thread and set only if the view still carries the same URL.
 */
package com.telnotix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ecmoban.android.shopkeeper.coopyph.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows an image from a URL in an ImageView: the placeholder at once, the picture once loaded.
 */
public final class ImageLoaderUtil {

    private static final ImageLoaderUtil INSTANCE = new ImageLoaderUtil();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoaderUtil() {
    }

    public static ImageLoaderUtil getInstance() {
        return INSTANCE;
    }

    public void displayImage(final ImageView view, final String url) {
        // The tag records the latest request for this view, so when a recycled view is asked for a
        // new URL, the older, slower answer is dropped.
        view.setTag(url);
        view.setImageResource(R.drawable.sk_default_image);
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // A null or unparseable URL leaves the placeholder showing and makes no request.
        if (httpUrl == null) {
            return;
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed fetch is only logged, and the placeholder stays.
                Logger.d("image " + url + ": " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read even for an error status, but only a successful response is
                // decoded. A body that is not an image decodes to null and is skipped.
                byte[] bytes = response.body().bytes();
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
