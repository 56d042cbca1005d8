/*
 * Subclasses build fields with params, send them with post or upload, and read answers in onData;
 * listeners registered with addResponseListener then receive the result. Requests run on OkHttp's
 * threads and each outcome is moved to the main looper, so onData and the listeners all run on the
 * main thread.
 */
package core.common.data.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;
import com.telnotix.hamster.model.ApiResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The HTTP round trip the app's models share: POST {base}{action} as a form with the session's
 * uid and sid and the call's own fields; the JSON answer's data goes to {@link #onData} and then
 * every listener hears the outcome, both on the main thread.
 */
public abstract class BaseModel {

    /**
     * One client serves every model, so all models share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    protected final Context mContext;
    private final List<ApiCallback> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseModel(Context context) {
        mContext = context;
    }

    public void addResponseListener(ApiCallback callback) {
        // A listener added twice is still called only once per answer.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    /** The session's fields and an empty field map to add a call's own to. */
    protected Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<>();
        // Both fields are empty strings when the preferences hold no uid or sid; LinkedHashMap
        // keeps uid and sid first in the form, followed by the call's own fields in the order they
        // were put.
        params.put("uid", mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("uid", ""));
        params.put("sid", mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("sid", ""));
        return params;
    }

    protected void post(String action, Map<String, String> params) {
        // Needs the application object to be a TelnoTixApplication, or the cast throws; its server
        // config is the base URL, and the action path is appended to it as it stands.
        post(((TelnoTixApplication) mContext.getApplicationContext()).getServerConfig(), action, params);
    }

    protected void post(String baseUrl, final String action, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> field : params.entrySet()) {
            // FormBody accepts no null values, so a null field is sent as an empty string.
            form.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        send(baseUrl, action, form.build());
    }

    /** As post, as a multipart form that also carries the file at filePath under fileField. */
    protected void upload(String baseUrl, String action, Map<String, String> params, String fileField,
            String filePath) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> field : params.entrySet()) {
            form.addFormDataPart(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        File file = new File(filePath);
        // The part is always labelled image/jpeg, whatever the file holds.
        form.addFormDataPart(fileField, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        send(baseUrl, action, form.build());
    }

    private void send(String baseUrl, final String action, RequestBody body) {
        Request request = new Request.Builder().url(baseUrl + action).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(action, null, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status, so an error page that is not JSON
                // ends as a parse failure in deliver.
                deliver(action, response.body().string(), null);
            }
        });
    }

    private void deliver(final String action, final String body, final String failure) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ApiResult result;
                // A null body means the request itself failed, and the failure message is the
                // exception's text.
                if (body == null) {
                    result = ApiResult.failure(failure);
                } else {
                    try {
                        JSONObject json = new JSONObject(body);
                        result = ApiResult.fromJson(json);
                        // onData runs only for status 1; other statuses still reach the listeners,
                        // with the fields unchanged. If onData throws JSONException, the result
                        // becomes a failure even though some fields may already have been updated.
                        if (result.getStatus() == 1) {
                            onData(action, json);
                        }
                    } catch (JSONException e) {
                        result = ApiResult.failure(e.toString());
                    }
                }
                // Iterates over a copy, so a listener may add another listener during its own
                // callback.
                for (ApiCallback listener : new ArrayList<>(listeners)) {
                    listener.onRequestResult(action, result.getErrorDesc(), result);
                }
            }
        });
    }

    /** Takes a successful answer's data (and paginated) into the model's public fields. */
    protected abstract void onData(String action, JSONObject answer) throws JSONException;
}
