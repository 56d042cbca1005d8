/*
 * Shows a merchant's shop profile and sends edits of it to the server through ShopModel. onCreate
 * copies the saved uid, sid and shop API value into the Session singleton, registers this activity
 * as ShopModel's listener and asks for the shop info. Every server answer comes back in
 * onRequestResult, which fills the views and caches the seller fields. Edits made on other screens
 * arrive through EventBus in onEvent, and each update resends the cached phone, address and
 * description. A new logo comes through a chain of activity results: album pick or camera capture,
 * then the system crop, then the upload.
 */
package com.telnotix.hamster.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import core.common.data.api.ApiCallback;
import core.network.api.model.ShopModel;

import com.telnotix.component.imagecircle.CircleImage;
import com.telnotix.component.view.CYTextView;
import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.LoadingDialog;
import com.telnotix.component.view.MessageToast;
import com.telnotix.component.view.PhotoPickerDialog;
import com.telnotix.hamster.activity.base.PermissionActivity;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.hamster.model.Session;
import com.telnotix.util.FileUtil;
import com.telnotix.util.ImageLoaderUtil;
import com.telnotix.util.Logger;
import com.telnotix.util.StatusBarUtil;
import com.telnotix.util.event.MessageEvent;
import com.ecmoban.android.shopkeeper.coopyph.TelnoTixApplication;
import com.ecmoban.android.shopkeeper.coopyph.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class ShopActivity extends PermissionActivity implements ApiCallback {

    private TextView titleText, topRightText;
    private ImageView backButton;
    private LinearLayout settingLayout;
    private CircleImage ivLogo;
    private LinearLayout editPhoneLayout, editAddressLayout, editIntroductionLayout;
    private TextView tvPhone, tvShopAddress, tvShopCategory, tvShopArea;
    private EditText etPhone, etShopAddress, etShopIntroduction;
    private LinearLayout customerCenterLayout;
    private LinearLayout shopZxingLayout;
    private PhotoPickerDialog photoPopup;
    /**
     * Set by cropImage to one fixed output file; onActivityResult reads it for request code 3, so
     * it is null until cropImage has run in this instance.
     */
    private Uri cropImageUri;
    private LinearLayout llShopCategory, llShopArea;
    private LinearLayout llAddress, llPhone;
    private CYTextView tvShopIntroduction;
    private ShopModel shopModel;
    private Resources resources;
    private TextView nameText, apiText;
    /**
     * Created only when a logo upload starts. onRequestResult dismisses it after every update
     * answer, and the reference is kept afterwards, so it stays non-null after the first upload.
     */
    LoadingDialog loadingDialog;
    private boolean isLogoChanged = false;
    private String uid, sid, shopApi, userName;
    private Session userInfo;
    private TelnoTixApplication application;
    private ConfirmDialog editDialog;
    private TextView tvShopExamine;
    private FrameLayout fl_shopinfo_null;
    private SharedPreferences userPrefs;
    private boolean isInfoLoaded = false;
    private boolean isEditing = false;
    private ImageView shopClickImage,shopAreaImage;
    /**
     * Cached copies of the last loaded shop info, filled in onRequestResult. Every updateShopInfo
     * call resends telephone, address and description from here alongside whichever field is
     * changing.
     */
    private String sellerTelephone;
    private String sellerAddress;
    private String sellerProvince;
    private String sellerCity;
    private String sellerDescription;
    private String sellerCategory;
    /**
     * Taken from shopModel.privilege after each successful info load, and 1 until then. A value of
     * 0 shows the empty-shop overlay, and 2 or more shows the area arrow and opens the area
     * editor. It is also passed to each edit screen.
     */
    private int privilege = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, true, AppContext.getColor(cn.itguy.zxingportrait.R.color.white));
        // The "userInfo" preferences supply the uid, sid and shop API value, and a missing key
        // becomes an empty string. The same values go with every request this screen makes.
        userPrefs = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        resources = this.getResources();
        EventBus.getDefault().register(this);
        uid = userPrefs.getString("uid", "");
        sid = userPrefs.getString("sid", "");
        shopApi = userPrefs.getString("shopapi", "");
        application = (TelnoTixApplication) getApplication();
        // Session is a process-wide singleton; its uid and sid are overwritten here before
        // userInfo is taken from it, so the requests below carry the stored login.
        Session.getInstance().setUid(uid);
        Session.getInstance().setSid(sid);
        userInfo = Session.getInstance();

        // shopModel is null on a fresh onCreate, so this builds the model and registers this
        // activity as its ApiCallback; its answers then arrive in onRequestResult.
        if (shopModel == null) {
            shopModel = new ShopModel(this);
            shopModel.addResponseListener(this);
        }
        initViews();

        // The info request is sent only after initViews, so the views that onRequestResult writes
        // to are already bound.
        shopModel.getShopInfo(userInfo, shopApi);
    }

    @Override
    public void onDestroy() {
        // This pairs with the register call in onCreate, so onEvent stops receiving events once
        // the screen is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // The request codes form a chain. Code 1 is the album pick and code 2 the camera capture;
        // both feed cropImage, which starts code 3, and code 3 uploads the cropped file.
        switch (requestCode) {
            // 如果是直接从相册获取
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    // The album returns the picked image's Uri in data, and it goes straight to
                    // the crop.
                    cropImage(data.getData());
                }
                break;
            // 照相机程序返回的,再次调用图片剪辑程序去修剪图片
            case 2:
                if (resultCode == RESULT_OK) {

                    // The camera was told through EXTRA_OUTPUT to write to this exact file, so the
                    // path is rebuilt from the same seller id and not read from data. For example,
                    // seller id 42 gives shop_id_42.jpg at the external storage root.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + "shop_id_" + shopModel.sellerInfo.getId() + ".jpg");
                    cropImage(Uri.fromFile(tempFile));
                }
                break;
            // 调用图片剪辑程序后返回的
            case 3:
                Logger.d("我被执行1" + resultCode);
                if (resultCode == RESULT_OK) {
                    Logger.d("我被执行2");
                    if (data != null) {
                        Logger.d("我被执行3");
                        loadingDialog = LoadingDialog.create(this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        // The cropped image is read from cropImageUri, set in cropImage, and not
                        // from data. The data null check only decides whether the upload starts.
                        // The dialog cannot be cancelled, and it is dismissed in onRequestResult
                        // when the update answers.
                        compressAndUploadLogo(FileUtil.getFilePath(this, cropImageUri));
                    }
                }
                break;
        }
        // The super call runs after the switch for every request code, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传裁剪之后的图片作为店铺 logo
     *
     * @param path
     */
    private void compressAndUploadLogo(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only reads the image's width and height into
        // options and builds no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // These are integer divisions, so Math.ceil already receives a whole number. A 1300 by 900
        // image gives scaleX 2 and scaleY 1, and anything narrower than 600 gives 0.
        int scaleX = (int) Math.ceil(options.outWidth / 600);
        int scaleY = (int) Math.ceil(options.outHeight / 600);
        // inSampleSize is set only when a factor exceeds 1, and then to the larger factor; the
        // 1300 by 900 case gets 2.
        if (scaleX > 1 || scaleY > 1) {
            if (scaleX >= scaleY)
                options.inSampleSize = scaleX;
            else
                options.inSampleSize = scaleY;
        }
        options.inJustDecodeBounds = false;

        // Sends the cached phone, address and description, zero for category, province, city and
        // type, and the file path under the "seller_logo" name. The answer arrives in
        // onRequestResult as admin/merchant/update.
        shopModel.updateShopInfo(userInfo, 0, sellerTelephone, 0, 0, sellerAddress, sellerDescription, 0, shopApi,
                "seller_logo", path);
    }

    /**
     * EventBus calls this for each posted MessageEvent. The three checks are independent, so one
     * event can match more than one branch.
     */
    public void onEvent(MessageEvent messageEvent) {
        // An event named "EDITSHOP" only reloads the info, and the answer repaints the screen in
        // onRequestResult.
        if ("EDITSHOP".equals(messageEvent.getName())) {
            shopModel.getShopInfo(userInfo, shopApi);
        }
        // A type 52 event carries a category id as its name. Integer.parseInt throws
        // NumberFormatException if the name is not a whole number.
        if (52 == messageEvent.getType() && !TextUtils.isEmpty(messageEvent.getName())) {

            int category_id = Integer.parseInt(messageEvent.getName());
            shopModel.updateShopInfo(userInfo, category_id, sellerTelephone, 0, 0, sellerAddress, sellerDescription, 0, shopApi, "",
                    "");

        }
        if (88 == messageEvent.getType() && !TextUtils.isEmpty(messageEvent.getName())) {
            String areas = messageEvent.getName();
            Logger.info("===areas===" + areas);
            // A type 88 event carries the province and city ids joined by "===". For example,
            // "12===345" gives province 12 and city 345. A name without the separator leaves one
            // element, and reading index 1 then throws.
            String[] area_array = areas.split("===");
            int provinceid = Integer.parseInt(area_array[0]);
            int cityid = Integer.parseInt(area_array[1]);
            // Zero goes for category and type here, and the cached phone, address and description
            // go unchanged.
            shopModel.updateShopInfo(userInfo, 0, sellerTelephone, provinceid, cityid, sellerAddress, sellerDescription, 0, shopApi, "",
                    "");
        }
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.top_view_text);
        topRightText = (TextView) findViewById(R.id.top_right_tv);
        backButton = (ImageView) findViewById(R.id.top_view_back);
        shopAreaImage = (ImageView) findViewById(R.id.tv_shop_area_img);
        ivLogo = (CircleImage) findViewById(R.id.iv_logo);
        editPhoneLayout = (LinearLayout) findViewById(R.id.edit_phone);
        editAddressLayout = (LinearLayout) findViewById(R.id.edit_address);
        editIntroductionLayout = (LinearLayout) findViewById(R.id.edit_introduction);
        tvShopIntroduction = (CYTextView) findViewById(R.id.tv_shop_introduction);
        nameText = (TextView) findViewById(R.id.tv_name);
        apiText = (TextView) findViewById(R.id.tv_api);
        tvShopCategory = (TextView) findViewById(R.id.tv_shop_category);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvShopArea = (TextView) findViewById(R.id.tv_shop_area);
        tvShopAddress = (TextView) findViewById(R.id.tv_shop_address);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etShopAddress = (EditText) findViewById(R.id.et_shop_adress);
        etShopIntroduction = (EditText) findViewById(R.id.et_shop_introduction);
        shopZxingLayout = (LinearLayout) findViewById(R.id.shop_zxing);
        settingLayout = (LinearLayout) findViewById(R.id.setting);
        llShopCategory = (LinearLayout) findViewById(R.id.ll_shop_category);
        llShopArea = (LinearLayout) findViewById(R.id.ll_shop_area);
        llAddress = (LinearLayout) findViewById(R.id.ll_address);
        llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        customerCenterLayout = (LinearLayout) findViewById(R.id.ll_customer_center);
        tvShopExamine = (TextView) findViewById(R.id.shop_examine);
        fl_shopinfo_null = (FrameLayout) findViewById(R.id.fl_shopinfo_null);
        shopClickImage = (ImageView) findViewById(R.id.shop_click_img);
        // A pushStatus of 1 shows the review-status text and its click image. The logo handler
        // below checks the same value, so with any other value the logo cannot be changed from
        // this screen.
        if (application.pushStatus == 1) {
            shopClickImage.setVisibility(View.VISIBLE);
            tvShopExamine.setVisibility(View.VISIBLE);
        } else {
            shopClickImage.setVisibility(View.GONE);
            tvShopExamine.setVisibility(View.GONE);
        }
        titleText.setText(resources.getText(R.string.shop));
        // While hidden the text takes no clicks, so its change-shop handler below only runs if the
        // view is made visible.
        topRightText.setVisibility(View.GONE);
        topRightText.setText(resources.getText(R.string.shop_top_right));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // 更换店铺 logo
        customerCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.pushStatus == 1) {
                    // A new picker dialog is built on each click, and photoPopup points to the
                    // latest one, which the permission callbacks dismiss.
                    photoPopup = new PhotoPickerDialog(ShopActivity.this);
                    photoPopup.cameraButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Camera capture asks for both camera and storage permission, because
                            // the photo is written to external storage.
                            requestPermission(AppContext.getString(R.string.permission_camera_and_write_storage),new PermissionCallback() {

                                @Override
                                public void onGranted() {
                                        Intent cameraIntent = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE); // 启动系统相机
                                        // The photo goes to shop_id_<seller id>.jpg at the
                                        // external storage root, the same path onActivityResult
                                        // rebuilds for code 2. This reads shopModel.sellerInfo, so
                                        // it depends on the info having loaded.
                                        cameraIntent.putExtra(
                                                MediaStore.EXTRA_OUTPUT,
                                                Uri.fromFile(new File(
                                                        Environment
                                                                .getExternalStorageDirectory(),
                                                        "shop_id_"
                                                                + shopModel.sellerInfo.getId()
                                                                + ".jpg")));
                                        startActivityForResult(cameraIntent,
                                                2);
                                        photoPopup.dismiss();
                                }

                                @Override
                                public void onDenied() {

                                }
                            }, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        }

                    });
                    photoPopup.albumButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestPermission(AppContext.getString(R.string.permission_write_storage),new PermissionCallback() {

                                @Override
                                public void onGranted() {
                                    // ACTION_PICK on the external images collection lets the user
                                    // choose an existing photo, and its Uri returns under request
                                    // code 1.
                                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(pickIntent, 1);
                                    photoPopup.dismiss();
                                }

                                @Override
                                public void onDenied() {

                                }
                            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    });

                    photoPopup.show();
                }
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);
            }
        });
        // 二维码
        shopZxingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ShopActivity.this, QRCodeActivity.class);
                startActivity(intent);
                overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);
            }
        });
        // 店铺类型
        llShopCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 店铺地址
        llShopArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a privilege of 2 or more opens the area editor, which matches the arrow
                // image shown in onRequestResult.
                if (privilege >= 2) {
                    Intent intent = new Intent(ShopActivity.this, AddressActivity.class);
                    // The area editor receives the cached province and city names and the current
                    // privilege.
                    intent.putExtra("province", sellerProvince);
                    intent.putExtra("privilege", privilege);
                    intent.putExtra("city", sellerCity);
                    startActivity(intent);
                    overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);
                }
            }
        });
        // 更换店铺
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopChangeActivity.class);
                intent.putExtra("fromInner", true);
                startActivity(intent);
                overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);


            }
        });

        // 手机
        editPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three edit rows open the same ShopEditActivity and differ only in type: 1
                // phone, 2 address, 3 description, with the current cached value as content. The
                // same numbers pick the field in showEditDialog and go as updateShopInfo's type
                // argument.
                Intent intent = new Intent(ShopActivity.this, ShopEditActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("content", sellerTelephone);
                intent.putExtra("privilege", privilege);
                startActivity(intent);
                overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);
            }
        });
        // 地址
        editAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopEditActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("content", sellerAddress);
                intent.putExtra("privilege", privilege);
                startActivity(intent);
                overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);

            }
        });
        // 简介
        editIntroductionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopActivity.this, ShopEditActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("content", sellerDescription);
                intent.putExtra("privilege", privilege);
                startActivity(intent);
                overridePendingTransition(cn.itguy.zxingportrait.R.anim.push_right_in, cn.itguy.zxingportrait.R.anim.push_right_out);

            }
        });
    }

    /**
     * Confirms one inline edit before saving it. The type chooses which EditText is copied into
     * the cache: 1 phone, 2 address, 3 description. Any other value copies nothing, but the update
     * is still sent with that type.
     */
    private void showEditDialog(final int type) {

        String title = getResources().getString(R.string.tip);
        String content = getResources().getString(R.string.shop_dialog);
        editDialog = new ConfirmDialog(this, title, content);
        editDialog.show();
        // Cancel only closes the dialog, so the cache and the server are left as they were.
        editDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });


        editDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        sellerTelephone = etPhone.getText().toString();
                        break;
                    case 2:
                        sellerAddress = etShopAddress.getText().toString();
                        break;
                    case 3:
                        sellerDescription = etShopIntroduction.getText().toString();
                        break;
                }
                // The update carries all three cached text fields, with the just-edited one
                // replaced, and zero for category, province and city; the answer lands in
                // onRequestResult.
                shopModel.updateShopInfo(userInfo, 0, sellerTelephone, 0, 0, sellerAddress, sellerDescription, type, shopApi,
                        "", "");
                editDialog.dismiss();

            }
        });
    }

    /**
     * Dispatches each ShopModel answer by url. The info call fills the screen and the cache. The
     * update call reloads the info on success or shows a toast on failure. An info answer whose
     * status is not 1 changes nothing.
     */
    @Override
    public void onRequestResult(String url, String errorDesc,
                                        ApiResult response) {
        if (url.equals("admin/merchant/info") && response.getStatus() == 1) {
                privilege = shopModel.privilege;
                // With privilege 0 the overlay covers the screen and no field is filled, so the
                // cached seller values keep whatever they held before.
                if (privilege == 0) {
                    fl_shopinfo_null.setVisibility(View.VISIBLE);
                } else {
                    fl_shopinfo_null.setVisibility(View.GONE);
                    // A seller id of 0 hides the category row.
                    if (shopModel.sellerInfo.getId() == 0) {
                        llShopCategory.setVisibility(View.GONE);
                    } else {
                        llShopCategory.setVisibility(View.VISIBLE);
                    }
                    nameText.setText(shopModel.sellerInfo.getSeller_name());
                    // This line shows the saved "uname" preference, not a field from the server
                    // answer.
                    apiText.setText(userPrefs.getString("uname", ""));
                    ImageLoaderUtil.getInstance().displayImage(ivLogo, shopModel.sellerInfo.getSeller_logo());
                    sellerTelephone = shopModel.sellerInfo.getSeller_telephone();
                    sellerProvince = shopModel.sellerInfo.getSeller_province();
                    sellerCity = shopModel.sellerInfo.getSeller_city();
                    sellerAddress = shopModel.sellerInfo.getSeller_address();
                    sellerCategory = shopModel.sellerInfo.getSeller_category();
                    sellerDescription = shopModel.sellerInfo.getSeller_description();
                    // Review status "1" and "2" show their messages, and "3" clears the text; any
                    // other value leaves the previous text in place.
                    if (shopModel.sellerInfo.getReview_status().equals("1")) {
                        tvShopExamine.setText(getResources().getString(R.string.not_audited));
                    } else if (shopModel.sellerInfo.getReview_status().equals("2")) {
                        tvShopExamine.setText(getResources().getString(R.string.the_audit_failed));
                    } else if (shopModel.sellerInfo.getReview_status().equals("3")) {
                        tvShopExamine.setText("");
                    }
                    tvPhone.setText(sellerTelephone);
                    tvShopAddress.setText(sellerAddress);
                    tvShopCategory.setText(sellerCategory);
                    // The area reads city first, then province, with one space between them. For
                    // example, city "Pudong" and province "Shanghai" give "Pudong Shanghai".
                    tvShopArea.setText(sellerCity + " " + sellerProvince);
                    // An empty or null description hides the introduction view and clears its
                    // text.
                    if (!TextUtils.isEmpty(sellerDescription)) {
                        tvShopIntroduction.setVisibility(View.VISIBLE);
                        tvShopIntroduction.SetText(sellerDescription);
                    } else {
                        tvShopIntroduction.setVisibility(View.GONE);
                        tvShopIntroduction.SetText("");
                    }
                    // This arrow uses the same privilege of 2 or more that the area row's click
                    // handler checks.
                    if (privilege < 2){
                        shopAreaImage.setVisibility(View.GONE);
                    }else {
                        shopAreaImage.setVisibility(View.VISIBLE);
                    }
                }
        }
        // Update answers come in alike from logo uploads, the category and area events and the
        // edit dialog.
        if (url.equals("admin/merchant/update")) {
            if (response.getStatus() == 1) {
                // A successful update does not patch the views itself; it reloads the info, and
                // the next info answer repaints everything.
                shopModel.getShopInfo(userInfo, shopApi);
                // 只有上传 logo 时才会显示加载框
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A failed update keeps the cached fields as they were before the request, so the
                // screen still shows the last loaded values.
                MessageToast toast = new MessageToast(this,
                        resources.getString(R.string.edit_shop_failed));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(200);
                toast.show();
            }
        }
    }

    /**
     * 调用系统裁剪程序裁剪图片
     */
    public void cropImage(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop is started with the "com.android.camera.action.CROP" action on the given image
        // Uri, with the extras below.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX and aspectY of 3 each give a square frame, which matches the 300 by 300 output.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // cropImageUri is reassigned on each call to one fixed file, sk_shop_logo_temp.jpg at the
        // external storage root, so each crop overwrites the one before.
        cropImageUri = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "/sk_shop_logo_temp.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Request code 3 sends the finished crop back to onActivityResult, which starts the
        // upload.
        startActivityForResult(intent, 3);
    }

}
