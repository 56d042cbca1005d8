/*
 * Fetches the signed-in user's info and sends profile changes through the BaseModel post and
 * upload calls. Answers return through onData, which keeps only the "admin/user/userinfo" result,
 * in userInfo. An update with a file path goes as an upload to the application's server config;
 * without a path it is a plain post.
 */
package core.common.data.api;

import android.content.Context;
import android.text.TextUtils;

import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;
import com.telnotix.hamster.model.ADMIN;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The signed-in user: their info, and changes to their name, phone, email and avatar.
 */
public class UserApi extends BaseModel {

    public ADMIN userInfo;

    public UserApi(Context context) {
        super(context);
    }

    /** infoType is INFO_TYPE_DEFAULT for a first load, INFO_TYPE_REFRESH after a change elsewhere. */
    public void getUserInfo(int infoType) {
        post("admin/user/userinfo", params());
    }

    /** Changes the non-empty fields; a non-empty filePath goes up as the file field fileField. */
    public void uploadImage(String username, String mobile, String email, String fileField, String filePath) {
        Map<String, String> params = params();
        params.put("username", username);
        params.put("mobile", mobile);
        params.put("email", email);
        if (TextUtils.isEmpty(filePath)) {
            post("admin/user/update", params);
        } else {
            upload(((TelnoTixApplication) mContext.getApplicationContext()).getServerConfig(),
                    "admin/user/update", params, fileField, filePath);
        }
    }

    public void updateUsername(String username) {
        // The empty path makes this a plain post, never an upload, with only the name set.
        uploadImage(username, "", "", "", "");
    }

    @Override
    protected void onData(String action, JSONObject answer) throws JSONException {
        if ("admin/user/userinfo".equals(action)) {
            // Each new info answer replaces userInfo; answers to other actions leave it unchanged.
            userInfo = ADMIN.fromJson(answer.optJSONObject("data"));
        }
    }
}
