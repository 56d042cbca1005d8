/*
 * Account screen that shows the user's profile and lets them change avatar, name, phone, email,
 * password, gesture lock and fingerprint, or sign out. onCreate decides the logged-in state from
 * the stored uname, creates a UserApi with this activity as its listener, and requests the user
 * info. onRequestResult fills the views when "admin/user/userinfo" answers, and it also handles
 * the signout and update replies. An avatar change runs as a chain of activity results: the album
 * (1) or the camera (2) feeds cropImage, and the crop result (3) is uploaded. onResume rereads the
 * local lock record every time, so the lock and fingerprint texts follow changes made on the lock
 * screens.
 */
package com.telnotix.hamster.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.common.data.api.ApiCallback;
import core.common.data.api.UserApi;
import core.app.flutter.route.RouteUtil;

import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.LoadingDialog;
import com.telnotix.component.view.MessageToast;
import com.telnotix.component.view.PhotoPickerDialog;
import com.telnotix.flutter.host.MainActivity;
import com.telnotix.hamster.activity.base.PermissionActivity;
import com.telnotix.hamster.lock.LockFStartActivity;
import com.telnotix.hamster.lock.LockStartActivity;
import com.telnotix.hamster.lock.SK_FingerPrintSettingActivity;
import com.telnotix.hamster.lock.LockManager;
import com.telnotix.hamster.model.LOCAL_LOCK;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.util.SharedPrefUtil;
import com.telnotix.util.StatusBarUtil;
import com.telnotix.util.ImageLoaderUtil;
import com.telnotix.util.Logger;
import com.telnotix.util.FileUtil;
import com.telnotix.util.event.MessageEvent;
import com.ecmoban.android.shopkeeper.coopyph.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// 客户中心界面
public class CustomerCenterActivity extends PermissionActivity implements OnClickListener, ApiCallback {

	private LinearLayout phoneLayout, emailLayout, changePasswordLayout, lockLayout, nameLayout, avatarLayout, fingerprintLayout;
	private TextView phoneText, emailText, stateText, fingerprintStateText;
	private TextView nameText, mailText, lastLoginText, topViewText;
	private ImageView backButton, avatarView, avatarEditIcon, nameEditIcon;
	private Button exitButton;
	private ConfirmDialog exitDialog;

	private PhotoPickerDialog photoDialog;
	private UserApi userApi;

	/**
	 * Set by cropImage before the crop starts and read back when result 3 arrives.
	 */
	private Uri imageUri;// 裁剪输出的uri
	private Bitmap avatarBitmap;// 解码后的头像

	SharedPreferences preferences;
	private Editor editor;
	/**
	 * Created only in result 3, and dismissed from the admin/user/update branch of
	 * onRequestResult.
	 */
	LoadingDialog loadingDialog;

	private LockManager lockManager;

	private boolean isLocked;
	/**
	 * Set in onCreate from whether the userInfo preferences hold a non-empty uname; it gates only
	 * the gesture-lock row.
	 */
	private Boolean isLoggedIn = false;

	/**
	 * True when the local lock has no api value; onResume refreshes it, and the set_lock click
	 * uses it to choose between LockFStartActivity and LockStartActivity.
	 */
	private Boolean lockApiEmpty = true;


	/**
	 * Looks up the views by id and routes most clicks to onClick, while the fingerprint row gets
	 * its own listener. onCreate calls this before getUserInfo, so the views exist when the info
	 * reply writes into them.
	 */
	private void initViews() {
		topViewText = (TextView) findViewById(R.id.top_view_text);
		nameText = (TextView) findViewById(R.id.tv_center_name);
		mailText = (TextView) findViewById(R.id.tv_center_mail);
		lastLoginText = (TextView) findViewById(R.id.tv_center_last_login);
		topViewText.setText(AppContext.getText(R.string.custom_center));
		backButton = (ImageView) findViewById(R.id.top_view_back);
		backButton.setOnClickListener(this);

		exitButton = (Button) findViewById(R.id.exit_login);
		exitButton.setOnClickListener(this);

		phoneText = (TextView) findViewById(R.id.customercenter_phone);
		emailText = (TextView) findViewById(R.id.customercenter_email);
		changePasswordLayout = (LinearLayout) findViewById(R.id.change_password);
		lockLayout = (LinearLayout) findViewById(R.id.set_lock);
		stateText = (TextView) findViewById(R.id.tv_state);
		phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
		emailLayout = (LinearLayout) findViewById(R.id.ll_email);
		nameLayout = (LinearLayout) findViewById(R.id.ll_center_name);
		avatarLayout = (LinearLayout) findViewById(R.id.customercenter_layout_img);

		phoneViewLayout = findViewById(R.id.ll_phone_view);

		avatarView = (ImageView) findViewById(R.id.iv_user_img);
		phoneLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		lockLayout.setOnClickListener(this);
		changePasswordLayout.setOnClickListener(this);
		avatarEditIcon = (ImageView) findViewById(R.id.iv_user_img_click);
		nameEditIcon = (ImageView) findViewById(R.id.tv_center_name_click);
		avatarEditIcon.setVisibility(View.VISIBLE);
		nameEditIcon.setVisibility(View.VISIBLE);
		avatarLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);


		fingerprintStateText = (TextView) findViewById(R.id.tv_fingerprint_state);
		fingerprintLayout = (LinearLayout) findViewById(R.id.set_fingerprint_lock);
		fingerprintLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// Fingerprint settings check the loaded userApi.userInfo, not the isLoggedIn flag
				// that the gesture-lock row uses.
				if (userApi.userInfo != null) {
					Intent intent = new Intent(CustomerCenterActivity.this, SK_FingerPrintSettingActivity.class);
					startActivity(intent);
				} else {
					String text = AppContext.getString(R.string.please_logoradd);
					MessageToast toast = new MessageToast(CustomerCenterActivity.this, text);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}


			}
		});
	}

	/**
	 * 图片上传请求
	 */
	private void uploadAvatar(String filePath) {
		// 按600像素进行二次采样
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without decoding pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// The sample size is the larger of ceil(width/600) and ceil(height/600). For example,
		// 1800x1200 gives 3 and 2, so inSampleSize is 3. When both sides are 600 or less, both
		// values are 1, the default is kept and the image decodes at full size.
		int scaleX = (int) Math.ceil((float) options.outWidth / 600);
		int scaleY = (int) Math.ceil((float) options.outHeight / 600);

		if (scaleX > 1 || scaleY > 1) {
			if (scaleX >= scaleY) {
				options.inSampleSize = scaleX;
			} else
				options.inSampleSize = scaleY;
		}
		options.inJustDecodeBounds = false;

		avatarBitmap = BitmapFactory.decodeFile(filePath, options);

		// The file at filePath itself is uploaded; avatarBitmap plays no part in the request.
		userApi.uploadImage("", "", "", "avatar_img", filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for the album pick, 2 for camera capture, 3 for the crop, 110 for
		// the phone/email screens and 1001 for the name change. Codes 1 and 2 both lead into
		// cropImage, and 3 starts the upload.
		switch (requestCode) {
			case 1:
				// 相册得到数据
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// 裁剪得到图片
						cropImage(data.getData());
					}

				}
				break;
			case 2:
				// 相机得到数据
				if (resultCode == RESULT_OK) {
					// The camera wrote to photoFileName.jpg at the external storage root, the same
					// path given as EXTRA_OUTPUT in onClick, so the result intent's data is not
					// read here.
					File file = new File(Environment.getExternalStorageDirectory() + "/" + photoFileName + ".jpg");
					cropImage(Uri.fromFile(file));
				}

				break;
			case 3:
				Logger.info("我被执行1");
				// 裁剪得到图片
				if (resultCode == RESULT_OK) {
					Logger.info("我被执行2");
					if (data != null) {
						Logger.info("我被执行3");
						// The dialog cannot be cancelled. It is dismissed when admin/user/update
						// answers.
						loadingDialog = LoadingDialog.create(CustomerCenterActivity.this);
						loadingDialog.setCancelable(false);
						loadingDialog.show();
						// imageUri points at the crop output chosen in cropImage, and it is turned
						// into a file path for the upload.
						String filePath = FileUtil.getFilePath(this, imageUri);
						uploadAvatar(filePath);
					}
				}

				break;
			case 110:
				//在手机绑定或者邮箱绑定点击返回后 更新界面的内容
				userApi.getUserInfo(INFO_TYPE_REFRESH);
				phoneText.setText(userApi.userInfo.getMobile());
				emailText.setText(userApi.userInfo.getEmail());

				break;
			case 1001:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The new name is taken from the returned user_name extra, without another
						// info request.
						nameText.setText(data.getStringExtra("user_name"));
					}
				}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private View phoneViewLayout;

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.customercenter_layout_img: // 点击更换头像
				// A new picker dialog is built on each tap. Each button asks for its permissions
				// first and dismisses the dialog only once they are granted, so a denial leaves
				// the dialog open.
				photoDialog = new PhotoPickerDialog(this);

				photoDialog.cameraButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						requestPermission(AppContext.getString(R.string.permission_camera_and_write_storage), new PermissionCallback() {
							@Override
							public void onGranted() {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// This capture path must match the one read back for request 2.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoFileName + ".jpg")));
								startActivityForResult(intent, 2);
								photoDialog.dismiss();
							}

							@Override
							public void onDenied() {

							}
						}, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				});
				photoDialog.albumButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						requestPermission(AppContext.getString(R.string.permission_write_storage), new PermissionCallback() {
							@Override
							public void onGranted() {
								Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent, 1);
								photoDialog.dismiss();
							}

							@Override
							public void onDenied() {

							}
						}, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					}
				});
				photoDialog.show();
				break;
			case R.id.top_view_back:
				this.setResult(RESULT_OK, new Intent());
				finish();
				break;
			case R.id.exit_login:

				Resources re = this.getBaseContext().getResources();
				String title = re.getString(R.string.main_exit);
				String message = re.getString(R.string.main_exit_content);

				exitDialog = new ConfirmDialog(this, title, message);
				exitDialog.show();

				exitDialog.cancelButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						exitDialog.dismiss();
					}
				});

				// Confirming navigates straight away: MainActivity opens on the login route built
				// from the name and avatar stored under sk_userInfo, an exit MessageEvent is
				// posted, and this screen finishes.
				exitDialog.confirmButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						exitDialog.dismiss();
						// 调用导航接口
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("username", SharedPrefUtil.getString(CustomerCenterActivity.this,"sk_userInfo","uname"));
						param.put("user_avatar", SharedPrefUtil.getString(CustomerCenterActivity.this,"sk_userInfo","user_avatar"));
						Intent intent = new Intent(CustomerCenterActivity.this,MainActivity.class);
						intent.putExtra("route", RouteUtil.buildRoute(CustomerCenterActivity.this, "login", param));
						startActivity(intent);
						
						// This activity is registered with the same bus, so its own onEvent also
						// receives this event.
						EventBus.getDefault().post(new MessageEvent("exit"));
						finish();

					}
				});

				break;
			case R.id.ll_phone:
				// The phone, email and name rows need the user info; until it has loaded they ask
				// for a login, as the fingerprint row does.
				if (userApi.userInfo == null) {
					toastLogin();
					break;
				}
				// "未绑定" is the exact placeholder set in onRequestResult for an empty mobile, so both
				// texts must stay the same.
				if (phoneText.getText().toString().equals("未绑定")) {
					//绑定手机号
					intent = new Intent(this, BindingPhoneActivity.class);
					// The type extra tells the shared BindingPhoneActivity and ShowPhoneActivity
					// whether the mobile or the mail is meant.
					intent.putExtra("type", "staff_modify_mobile");
					startActivity(intent);
				} else {
					//修改原手机号
					intent = new Intent(this, ShowPhoneActivity.class);
					intent.putExtra("type", "staff_modify_mobile");
					intent.putExtra("phone", userApi.userInfo.getMobile());
					// Only the change path uses request 110, so only it triggers the refresh in
					// onActivityResult.
					startActivityForResult(intent, 110);
				}

				break;
			case R.id.ll_email:
				if (userApi.userInfo == null) {
					toastLogin();
					break;
				}
				if (emailText.getText().toString().equals("未绑定")) {
					//绑定邮箱
					intent = new Intent(this, BindingPhoneActivity.class);
					intent.putExtra("type", "staff_modify_mail");
					startActivity(intent);
				} else {
					//修改原邮箱
					intent = new Intent(this, ShowPhoneActivity.class);
					intent.putExtra("type", "staff_modify_mail");
					// The email is passed under the phone key as well, because ShowPhoneActivity
					// serves both.
					intent.putExtra("phone", userApi.userInfo.getEmail());
					startActivityForResult(intent, 110);
				}

				break;
			case R.id.change_password:
				startActivity(new Intent(this, ChangePasswordActivity.class));

				break;

			case R.id.set_lock:
				//手势密码
				if (isLoggedIn) {
					if (lockApiEmpty) {
						startActivity(new Intent(this, LockFStartActivity.class));

					} else {
						startActivity(new Intent(this, LockStartActivity.class));


					}
				} else {

					String text = AppContext.getString(R.string.please_logoradd);
					MessageToast toast = new MessageToast(this, text);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				}


				break;
			case R.id.ll_center_name:
				if (userApi.userInfo == null) {
					toastLogin();
					break;
				}
				intent = new Intent(this, ChangeUsernameActivity.class);
				intent.putExtra("user_name", userApi.userInfo.getUsername());
				// The edited name returns through request 1001.
				startActivityForResult(intent, 1001);
				break;
		}
	}

	/**
	 * Shared login prompt for the phone, email and name rows.
	 */
	private void toastLogin() {
		MessageToast toast = new MessageToast(this, AppContext.getString(R.string.please_logoradd));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_customer_center);
		StatusBarUtil.setStatusBarColor(this, true,AppContext.getColor(cn.itguy.zxingportrait.R.color.white));
		EventBus.getDefault().register(this);
		// Login state rests only on a non-empty uname in the userInfo preferences file, read once
		// here. That file is separate from the sk_userInfo one that the logout paths read through
		// SharedPrefUtil.
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = preferences.edit();
		String userName = preferences.getString("uname", "");
		lockManager = new LockManager(this);
		if (TextUtils.isEmpty(userName)) {
			isLoggedIn = false;
		} else {
			isLoggedIn = true;
		}

		// Created only if absent, and this activity is added as its listener before the first
		// request is sent.
		if (userApi == null) {
			userApi = new UserApi(this);
			userApi.addResponseListener(this);
		}

		initViews();
		userApi.getUserInfo(INFO_TYPE_DEFAULT);

	}

	@Override
	protected void onDestroy() {
		// Balances the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume. With no api value, the gesture text shows the default whatever
		// is_lock holds; otherwise it shows on or off from is_lock. The fingerprint text follows
		// is_finger_open on its own.
		LOCAL_LOCK lock = lockManager.getLocalLock();

		lockApiEmpty = TextUtils.isEmpty(lock.getApi());
		isLocked = lock.isIs_lock();
		if (lockApiEmpty) {
			stateText.setText(AppContext.getString(R.string.state_default));
		} else {
			if (isLocked) {
				stateText.setText(AppContext.getString(R.string.state_on));
			} else {
				stateText.setText(AppContext.getString(R.string.state_off));
			}

		}


		if (lock.isIs_finger_open()) {
			fingerprintStateText.setText(AppContext.getString(R.string.state_on));
		} else {
			fingerprintStateText.setText(AppContext.getString(R.string.state_off));

		}


	}

	@Override
	public void onRequestResult(String url, String errorDesc, ApiResult result) {
		// Replies are told apart by url, and only status 1 counts as success.
		if (url.equals("admin/user/userinfo")) {// 用户信息
			if (result.getStatus() == 1) {
				nameText.setText(userApi.userInfo.getUsername());
				mailText.setText(userApi.userInfo.getEmail());
				lastLoginText.setText(userApi.userInfo.getLast_login());
				// 加载图片
				ImageLoaderUtil.getInstance().displayImage(avatarView, userApi.userInfo.getAvator_img());

				if (TextUtils.isEmpty(userApi.userInfo.getMobile())) {
					phoneText.setText("未绑定");
				} else {
					phoneText.setText(userApi.userInfo.getMobile());
				}

				if (TextUtils.isEmpty(userApi.userInfo.getEmail())) {
					emailText.setText("未绑定");
				} else {
					emailText.setText(userApi.userInfo.getEmail());
				}


				// The phone row and its view row are shown only when is_merchant is 1, and are
				// hidden otherwise.
				if (userApi.userInfo.getIs_merchant() == 1) {
					phoneLayout.setVisibility(View.VISIBLE);
					phoneViewLayout.setVisibility(View.VISIBLE);
				} else {
					phoneLayout.setVisibility(View.GONE);
					phoneViewLayout.setVisibility(View.GONE);
				}


			}
		} else if (url.equals("admin/user/signout")) {// 登出请求
			if (result.getStatus() == 1) {
				// 调用导航接口
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("username", SharedPrefUtil.getString(this,"sk_userInfo","uname"));
				param.put("user_avatar", SharedPrefUtil.getString(this,"sk_userInfo","user_avatar"));
				Intent intent = new Intent(this,MainActivity.class);
				intent.putExtra("route", RouteUtil.buildRoute(this, "login", param));
				startActivity(intent);
				// A successful signout also turns is_lock off in the stored local lock before this
				// screen finishes.
				LOCAL_LOCK lock = lockManager.getLocalLock();
				lock.setIs_lock(false);
				lockManager.saveLocalLock(lock);

				EventBus.getDefault().post(new MessageEvent("exit"));
				finish();
			} else {
				String text = AppContext.getString(R.string.center_signout_toast);
				MessageToast toast = new MessageToast(this, text);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		} else if (url.equals("admin/user/update")) {// 修改头像
			if (result.getStatus() == 1) {
				loadingDialog.dismiss();
				// After a successful update the user info is requested again, so the new avatar
				// loads through the userinfo branch.
				userApi.getUserInfo(INFO_TYPE_DEFAULT);
			} else if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	}

	// 裁剪图片方法实现
	public void cropImage(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// 设置宽高比例
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);

		// 设置裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);

		// 裁剪得到的图片不在数据流中返回,需定义一个Uri引用来引用裁剪后的图片(存放在外部存储的根目录)
		imageUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/sk_avater_temp.jpg");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, 3);

	}

	/**
	 * EventBus register in onCreate finds this method by its onEvent name; it receives every
	 * MessageEvent posted, including the exit event this screen sends, and does nothing with it.
	 */
	public void onEvent(MessageEvent event) {

	}
}
