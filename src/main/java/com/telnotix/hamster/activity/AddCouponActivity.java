/*
 * Screen for adding or editing a coupon of one of five promotion kinds, and for starting a copy of
 * a loaded one. The "promotion_type" extra picks the kind, and the "TYPE" extra picks add (0) or
 * edit (1 or 2). onCreate binds views and registers for EventBus date events; in edit mode it asks
 * CouponManager for the coupon detail, which comes back in onRequestResult and fills the form and
 * the range lists. Sub-screens started for a result return gifts, ranks, remarks, usable and
 * voucher ranges, and excluded regions to onActivityResult, which keeps them as JSON strings,
 * comma-joined id lists and mode numbers. Save checks the required fields in a fixed order and
 * calls addCoupon or updateCoupon; a successful add, update or delete sets result 100 and closes
 * the screen.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.common.data.api.ApiCallback;
import core.biz.api.model.CouponManager;

import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.MessageToast;
import com.telnotix.component.view.OptionListDialog;
import com.telnotix.hamster.model.ACT;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.hamster.model.Brand;
import com.telnotix.hamster.model.CATEGORY;
import com.telnotix.hamster.model.GOODS;
import com.telnotix.hamster.model.GiftItem;
import com.telnotix.hamster.model.USERRANK;
import com.telnotix.util.DateUtil;
import com.telnotix.util.Logger;
import com.telnotix.util.StatusBarUtil;
import com.telnotix.util.event.MessageEvent;
import com.ecmoban.android.shopkeeper.coopyph.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as its own click listener and as the CouponManager callback. Form state lives both in
 * widgets and in String fields. The String fields are read from the widgets on save and on exit,
 * and written from the server detail in edit mode.
 */
public class AddCouponActivity extends BaseActivity implements View.OnClickListener, ApiCallback {
    /**
     * 0 adds a new coupon; 1 and 2 edit an existing one, and 2 also shows the delete tips text.
     * Read once from the "TYPE" extra in onCreate and never changed.
     */
    private int editMode;
    /**
     * One dialog field is shared by the exit confirmation and the delete confirmation. Each use
     * replaces the previous instance.
     */
    private ConfirmDialog tipDialog;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView backButton;
    private EditText discountNameEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView levelView;
    private TextView delTipsView;
    private TextView discountSettingView;
    private TextView optionGoodsView;
    private TextView choiceRangeView;
    private TextView choiceNumView;
    private LinearLayout levelLayout;
    private LinearLayout discountSettingLayout;
    private LinearLayout optionGoodsLayout;
    private LinearLayout rangeNumLayout;
    /**
     * Filled in onCreate with three labels in a fixed order. Only index 0 is read, to show the
     * all-goods text when a range picker returns the all choice.
     */
    private ArrayList<String> rangeLabels = new ArrayList<>();
    /**
     * Form values as last read from the widgets, returned by a picker, or loaded from the detail;
     * addCoupon and updateCoupon read them at save time. rankIds holds the comma-joined selected
     * rank ids and is copied into rankId on save and on exit. categoryJson and goodsJson are
     * shared by the usable and voucher ranges.
     */
    private String discountName, startDate, endDate, rankId, giftJson, brandsJson, categoryJson, usableRangeIds, goodsJson, couponName, couponTitle, couponTotal, userLimit, couponMoney, threshold, minAmount, maxAmount, actTypeExt, getMinAmount, remark, rankIds, notFreeshipArea;
    /**
     * Server id of the coupon as a string. It is set only when the detail loads, and both copy and
     * delete send it. In add mode the copy link is hidden and the delete button stays as the
     * layout has it.
     */
    private String couponId;

    private OptionListDialog dialog;
    /**
     * promotionKind is the raw extra. promotionType is the value sent to the server; initViews
     * sets it to the same word for each of the five known kinds.
     */
    private String promotionKind, promotionType;
    //促销活动的区别,都(全部商品享有优惠券),包邮(指定不享有), 购物(购物送券),会员(等级享有),注册(注册券)
    private Button saveButton;
    private Button deleteButton;
    /**
     * et_one, et_two and et_three hold the values saved as minAmount, maxAmount and actTypeExt.
     */
    @BindView(R.id.et_one)
            EditText et_one;
    @BindView(R.id.et_two)
            EditText et_two;
    @BindView(R.id.et_three)
            EditText et_three;
    @BindView(R.id.tv_three)
            TextView tv_three;
    @BindView(R.id.tv_tips_two)
            TextView tv_tips_two;
    @BindView(R.id.ll_gift_area) // ll :LinearLayout
            LinearLayout ll_gift_area;
    @BindView(R.id.ll_goods_num)
    LinearLayout ll_goods_num;
    @BindView(R.id.tv_goods_num)
    TextView tv_goods_num;  // 选择的商品个数
    @BindView(R.id.tv_have_choose)
    TextView tv_have_choose; // 已选择商品 ：重新选择
    @BindView(R.id.ll_add_goods)
    LinearLayout ll_add_goods; // 添加商品
    @BindView(R.id.add_ciopon_name)
    EditText add_ciopon_name; // 优惠券名称
    @BindView(R.id.add_ciopon_title)
    EditText add_ciopon_title;//优惠券标题
    @BindView(R.id.add_ciopon_Number)
    EditText add_ciopon_Number;// 优惠券发行量
    @BindView(R.id.add_ciopon_limit)
    EditText add_ciopon_limit;// 优惠券限制领取量
    @BindView(R.id.add_ciopon_facevalue)
    EditText add_ciopon_facevalue;// 优惠券面值金额
    @BindView(R.id.add_ciopon_threshold)
    EditText add_ciopon_threshold;// 优惠券使用门槛
    @BindView(R.id.add_ciopon_min_amount)
    EditText add_ciopon_min_amount;// 优惠券最小金额
    @BindView(R.id.ll_add_ciopon_remarks)
    LinearLayout ll_add_ciopon_remarks;// 备注
    @BindView(R.id.add_ciopon_remarks)
    TextView add_ciopon_remarks;

    @BindView(R.id.ll_option_goods_voucher)
    LinearLayout ll_option_goods_voucher;
    @BindView(R.id.tv_option_goods_voucher)
    TextView tv_option_goods_voucher;
    @BindView(R.id.tv_choice_num_voucher)
    TextView tv_choice_num_voucher;
    @BindView(R.id.ll_range_num_voucher)
    LinearLayout ll_range_num_voucher;
    @BindView(R.id.tv_choice_range_voucher)
    TextView tv_choice_range_voucher;
    @BindView(R.id.ll_level_lin)
    LinearLayout ll_level_lin;// 等级
    @BindView(R.id.add_ciopon_min_amount_lin)
            LinearLayout add_ciopon_min_amount_lin;
    @BindView(R.id.ll_option_goods_voucher_lin) // 选择商品
            LinearLayout ll_option_goods_voucher_lin;
    @BindView(R.id.tv_tips_vip) // * 用户选择vip等级后
            TextView tv_tips_vip;
    @BindView(R.id.ll_address_lin) //  包邮优惠券禁用地区
            LinearLayout ll_address_lin;
    @BindView(R.id.tv_address_w) //  包邮优惠券禁用地区
            TextView tv_address;

    /**
     * Range modes: 0 all, 1 by category, 2 by brand, 3 by goods. usableRangeMode can become 2
     * through the brand picker; getRangeMode is only set to 0, 1 or 3. The mode decides which
     * read-only list screen the range count rows open.
     */
    private int usableRangeMode = 0, getRangeMode = 0;
    /**
     * True when editMode is not 0. Set by initViews and passed to updateViewVisibility.
     */
    private boolean isEditing;

    /**
     * -1 means no discount setting has been chosen. initViews sets it from the promotion kind (0
     * to 4), and the discount setting screen or the detail can replace it. confirmExit treats -1,
     * together with empty dates, name and ranks, as an untouched form.
     */
    private int actType = -1;
    /**
     * Integer id from the "coupon_id" extra, used only to request the detail. Later calls use
     * couponId from the detail instead.
     */
    private int editingCouponId = 0;
    /**
     * Number of chosen gifts, as reported by the gift picker or the discount setting screen, or
     * counted from the detail.
     */
    private int giftCount;
    /**
     * Lists behind the JSON strings; the sync methods move data between each list and its string
     * form. giftItems is replaced by the detail's own list, not copied.
     */
    private ArrayList<GiftItem> giftItems = new ArrayList<>();
    private ArrayList<Brand> brands = new ArrayList<>();
    private ArrayList<GOODS> goods = new ArrayList<>();
    private ArrayList<CATEGORY> categories = new ArrayList<>();
    /**
     * voucherCategories and voucherGoods hold the voucher-earning range; categories and goods hold
     * the usable range. Each pair shares categoryJson or goodsJson as its text form.
     */
    private ArrayList<CATEGORY> voucherCategories = new ArrayList<>();
    private ArrayList<GOODS> voucherGoods = new ArrayList<>();
    /**
     * Does the server calls. Its detail object and the category and goods lists are read after the
     * DETAIL result arrives.
     */
    private CouponManager presenter;
    /**
     * Regions excluded from free shipping. Filled from the detail, replaced by the region picker
     * result, and passed back to that picker in edit mode.
     */
    private ArrayList<ACT> notFreeshipList = new ArrayList<>(); //禁止包邮地区的list;


    /**
     * Order matters here. ButterKnife.bind must run before initViews, which writes to bound
     * fields. promotionKind must be read before initViews, which calls equals on it, so the extra
     * has to be present. The detail request is sent only after every view exists, so
     * onRequestResult can fill them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_coupon);

        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, true, AppContext.getColor(cn.itguy.zxingportrait.R.color.white));

        // Registered here and unregistered in onDestroy; onEvent receives the dates picked in
        // DateActivity.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // A missing "TYPE" extra gives 0, which is add mode.
        editMode = intent.getIntExtra("TYPE", 0);
        promotionKind = intent.getStringExtra("promotion_type");

        // The listener is added before any request is made, so the detail answer for edit mode is
        // not missed.
        presenter = new CouponManager(this);
        presenter.addResponseListener(this);

        // Label order matches usable range mode 0, category and goods.
        rangeLabels.add(AppContext.getString(R.string.add_discount_all_goods));
        rangeLabels.add(AppContext.getString(R.string.add_discount_part_category));
        rangeLabels.add(AppContext.getString(R.string.add_discount_part_goods));

        initViews();

        // Only the edit modes load an existing coupon. The delete button becomes visible, and the
        // id comes from the "coupon_id" extra, defaulting to 0.
        if (editMode == 1 || editMode == 2) {
            deleteButton.setVisibility(View.VISIBLE);
            editingCouponId = intent.getIntExtra("coupon_id", 0);
            presenter.loadCouponDetail(editingCouponId);
        }
        // First pass uses the initial layout. onRequestResult runs it again after the detail has
        // filled the form.
        updateViewVisibility(isEditing);
    }

    /**
     * Reads the current name, dates and ranks. If all are empty and actType is -1, the screen
     * closes at once. Otherwise a confirm dialog, worded for add or for edit, has to be accepted
     * before the screen closes.
     */
    private void confirmExit() {
        discountName = discountNameEdit.getText().toString();
        startDate = startTimeView.getText().toString();
        endDate = endTimeView.getText().toString();
        rankId = rankIds;

        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate) && TextUtils.isEmpty(discountName) && TextUtils.isEmpty(rankId) && actType == -1) {
            finish();
        } else {
            String tipNotice = AppContext.getString(R.string.tip);
            // Stays empty for any editMode other than 0, 1 and 2.
            String tipMessage = "";
            if (editMode == 0) {
                tipMessage = AppContext.getString(R.string.add_discount_back_tips);
            } else if (editMode == 1 || editMode == 2) {
                tipMessage = AppContext.getString(R.string.edit_discount_back_tips);
            }
            tipDialog = new ConfirmDialog(this, tipNotice, tipMessage);
            tipDialog.show();
            // Cancel only closes the dialog and keeps the form and its unsaved values.
            tipDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();

                }
            });
            tipDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipDialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * For each known promotion kind, sets isEditing, the title, the copy link visibility, actType
     * (all 0, freeship 1, shopping 2, member 3, register 4) and promotionType. For shopping,
     * member and register in add mode, the per-user limit is fixed at 1. Afterwards it looks up
     * the views that are not bound by field and routes their clicks to onClick.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_view_text);
        rightTextView = (TextView) findViewById(R.id.top_right_tv);

        if (promotionKind.equals("all")) {
            if (editMode == 0) { // 添加
                isEditing = false;
                rightTextView.setVisibility(View.GONE);
                titleView.setText(AppContext.getString(R.string.magic_cwhole_voucher_add));
            } else {
                isEditing = true;
                titleView.setText(AppContext.getString(R.string.magic_cwhole_voucher_edit)); //编辑
                rightTextView.setVisibility(View.VISIBLE);
            }

            actType = 0;
            promotionType = "all";

        } else if (promotionKind.equals("freeship")) {

            if (editMode == 0) {
                isEditing = false;
                rightTextView.setVisibility(View.GONE);
                titleView.setText(AppContext.getString(R.string.magic_exempting_voucher_add)); //添加
            } else {
                isEditing = true;
                titleView.setText(AppContext.getString(R.string.magic_exempting_voucher_edit)); //编辑
                rightTextView.setVisibility(View.VISIBLE);
            }
            actType = 1;
            promotionType = "freeship";

        } else if (promotionKind.equals("shopping")) {

            if (editMode == 0) {
                isEditing = false;
                rightTextView.setVisibility(View.GONE);
                titleView.setText(AppContext.getString(R.string.magic_shopping_voucher_add)); //添加

                // The limit is set to 1 and the field is disabled; its text color is then set
                // explicitly. In edit mode the field stays enabled and shows the loaded value.
                add_ciopon_limit.setText("1");
                add_ciopon_limit.setEnabled(false);
                add_ciopon_limit.setTextColor(getResources().getColor(R.color.my_black));
            } else {
                isEditing = true;
                titleView.setText(AppContext.getString(R.string.magic_shopping_voucher_edit)); //编辑
                rightTextView.setVisibility(View.VISIBLE);
            }
            actType = 2;
            promotionType = "shopping";

        } else if (promotionKind.equals("member")) {

            if (editMode == 0) {
                isEditing = false;
                rightTextView.setVisibility(View.GONE);
                titleView.setText(AppContext.getString(R.string.magic_vip_voucher_add));

                add_ciopon_limit.setText("1");
                add_ciopon_limit.setEnabled(false);
                add_ciopon_limit.setTextColor(getResources().getColor(R.color.my_black));

            } else {
                isEditing = true;
                titleView.setText(AppContext.getString(R.string.magic_vip_voucher_edit)); //编辑
                rightTextView.setVisibility(View.VISIBLE);
            }
            actType = 3;
            promotionType = "member";

        } else if (promotionKind.equals("register")) {

            if (editMode == 0) {
                isEditing = false;
                rightTextView.setVisibility(View.GONE);
                titleView.setText(AppContext.getString(R.string.magic_register_voucher_add)); //添加

                add_ciopon_limit.setText("1");
                add_ciopon_limit.setEnabled(false);
                add_ciopon_limit.setTextColor(getResources().getColor(R.color.my_black));

            } else {
                isEditing = true;
                titleView.setText(AppContext.getString(R.string.magic_register_voucher_edit)); //编辑
                rightTextView.setVisibility(View.VISIBLE);
            }
            actType = 4;
            promotionType = "register";

        }
        // Puts the cursor at the end of the face value text.
        add_ciopon_facevalue.setSelection(add_ciopon_facevalue.length());
        // The right-hand link starts a copy of the loaded coupon. It opens AddCopyCouponActivity
        // with TYPE 1, the coupon id and the promotion type, under request 10100. Integer.valueOf
        // needs couponId, which is only set when the detail has loaded in edit mode, the only mode
        // where this link is shown.
        rightTextView.setText(AppContext.getString(R.string.magic_copy)); //复制
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger.d("===coupon_id==3=" + couponId);
                Intent intent = new Intent(AddCouponActivity.this, AddCopyCouponActivity.class);
                intent.putExtra("TYPE", 1); // 复制
                intent.putExtra("coupon_id", Integer.valueOf(couponId));
                intent.putExtra("promotion_type", promotionType);
                startActivityForResult(intent, 10100);
            }
        });
        // Back arrow and the hardware back key both go through confirmExit.
        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });

        discountNameEdit = (EditText) findViewById(R.id.et_discount_name);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        levelView = (TextView) findViewById(R.id.tv_level);
        delTipsView = (TextView) findViewById(R.id.tv_del_tips);
        discountSettingView = (TextView) findViewById(R.id.tv_discount_setting);
        optionGoodsView = (TextView) findViewById(R.id.tv_option_goods);
        choiceRangeView = (TextView) findViewById(R.id.tv_choice_range);
        choiceNumView = (TextView) findViewById(R.id.tv_choice_num);

        // Mode 2 additionally shows the delete tips text.
        if (editMode == 2) {
            delTipsView.setVisibility(View.VISIBLE);
        }
        levelLayout = (LinearLayout) findViewById(R.id.ll_level);
        discountSettingLayout = (LinearLayout) findViewById(R.id.ll_discount_setting);
        optionGoodsLayout = (LinearLayout) findViewById(R.id.ll_option_goods);
        rangeNumLayout = (LinearLayout) findViewById(R.id.ll_range_num);

        saveButton = (Button) findViewById(R.id.btn_discount_save);
        deleteButton = (Button) findViewById(R.id.btn_discount_del);

        // All these views share onClick, which switches on the view id; a view added here needs a
        // case there.
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        discountSettingLayout.setOnClickListener(this);
        optionGoodsLayout.setOnClickListener(this);
        rangeNumLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        ll_add_goods.setOnClickListener(this);
        ll_add_ciopon_remarks.setOnClickListener(this);
        ll_option_goods_voucher.setOnClickListener(this);
        ll_range_num_voucher.setOnClickListener(this);
        ll_address_lin.setOnClickListener(this);
    }

    /**
     * Maps actType 0, 1 and 2 to the gift, cash and discount labels. Any other value, including -1
     * and kinds 3 and 4, leaves the text as it was.
     */
    private void refreshDiscountSetting() {
        switch (actType) {
            case 0:
                discountSettingView.setText(AppContext.getString(R.string.discount_setting_gift));
                break;
            case 1:
                discountSettingView.setText(AppContext.getString(R.string.discount_setting_cash));
                break;
            case 2:
                discountSettingView.setText(AppContext.getString(R.string.discount_setting_discount));
                break;
        }
    }

    /**
     * Mode 0 writes brands into brandsJson as an object with a "brands" array; mode 1 rebuilds
     * brands from brandsJson. Any other mode does nothing. An empty list in mode 0, or an empty
     * string in mode 1, leaves the target unchanged.
     */
    private void syncBrandsJson(int mode) {
        if (mode == 0) {
            if (brands.size() > 0) {
                org.json.JSONObject param_json = new org.json.JSONObject();
                try {
                    org.json.JSONArray m_array = new org.json.JSONArray();
                    for (int i = 0; i < brands.size(); i++) {
                        m_array.put(brands.get(i).toJson());
                    }
                    param_json.put("brands", m_array);
                } catch (JSONException e) {

                }
                brandsJson = param_json.toString();
            }
        } else if (mode == 1) {
            if (!TextUtils.isEmpty(brandsJson)) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(brandsJson);
                    org.json.JSONArray jsonArray = jsonObject.optJSONArray("brands");
                    // Clearing happens only after the string parses, so a malformed string keeps
                    // the old list. A missing "brands" key leaves the list empty, and an element
                    // that fails to parse stops the loop with the items read so far.
                    brands.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Brand tmpBrand = Brand.fromJson(jsonArray.getJSONObject(i));
                            brands.add(tmpBrand);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Modes 0 and 1 pair categoryJson with the usable-range list categories; modes 10 and 11 pair
     * it with the voucher-range list voucherCategories. Both pairs share categoryJson, so it holds
     * whichever list was written or returned last. An empty source leaves the target unchanged.
     */
    private void syncCategoriesJson(int mode) {
        if (mode == 0) {
            if (categories.size() > 0) {
                org.json.JSONObject param_json = new org.json.JSONObject();
                try {
                    org.json.JSONArray m_array = new org.json.JSONArray();
                    for (int i = 0; i < categories.size(); i++) {
                        m_array.put(categories.get(i).toJson());
                    }
                    param_json.put("category", m_array);
                } catch (JSONException e) {

                }
                categoryJson = param_json.toString();
            }
        } else if (mode == 1) {
            if (!TextUtils.isEmpty(categoryJson)) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(categoryJson);
                    org.json.JSONArray jsonArray = jsonObject.optJSONArray("category");
                    categories.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CATEGORY tmpCategory = CATEGORY.fromJson(jsonArray.getJSONObject(i));
                            categories.add(tmpCategory);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 10) {
            // Mode 10 writes under the same "category" key as mode 0, so the string alone does not
            // say which range it came from.
            if (voucherCategories.size() > 0) {
                org.json.JSONObject param_json = new org.json.JSONObject();
                try {
                    org.json.JSONArray m_array = new org.json.JSONArray();
                    for (int i = 0; i < voucherCategories.size(); i++) {
                        m_array.put(voucherCategories.get(i).toJson());
                    }
                    param_json.put("category", m_array);
                } catch (JSONException e) {

                }
                categoryJson = param_json.toString();
            }
        } else if (mode == 11) {
            if (!TextUtils.isEmpty(categoryJson)) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(categoryJson);
                    org.json.JSONArray jsonArray = jsonObject.optJSONArray("category");
                    // Mode 11 clears only voucherCategories, so the usable-range categories stay
                    // intact.
                    voucherCategories.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CATEGORY tmpCategory = CATEGORY.fromJson(jsonArray.getJSONObject(i));
                            voucherCategories.add(tmpCategory);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Mode 0 writes giftItems to giftJson under "gift"; mode 1 rebuilds giftItems from giftJson.
     * The detail load uses mode 0 after taking the gifts from the server, and save uses mode 1
     * when actType is 0.
     */
    private void syncGiftsJson(int mode) {
        if (mode == 0) {
            if (giftItems.size() > 0) {
                org.json.JSONObject param_json = new org.json.JSONObject();
                try {
                    org.json.JSONArray m_array = new org.json.JSONArray();
                    for (int i = 0; i < giftItems.size(); i++) {
                        m_array.put(giftItems.get(i).toJson());
                    }
                    param_json.put("gift", m_array);
                } catch (JSONException e) {

                }
                giftJson = param_json.toString();
            }
        } else if (mode == 1) {
            if (!TextUtils.isEmpty(giftJson)) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(giftJson);
                    org.json.JSONArray jsonArray = jsonObject.optJSONArray("gift");
                    // Same failure rules as the other sync methods: parse first, then clear, and
                    // an element that fails to parse ends the loop early.
                    giftItems.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GiftItem gift = GiftItem.fromJson(jsonArray.getJSONObject(i));
                            giftItems.add(gift);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pairing as syncCategoriesJson, under the "goods" key. Modes 0 and 1 use goods and modes
     * 10 and 11 use voucherGoods, and both share goodsJson.
     */
    private void syncGoodsJson(int mode) {
        if (mode == 0) {
            if (goods.size() > 0) {
                org.json.JSONObject param_json = new org.json.JSONObject();
                try {
                    org.json.JSONArray m_array = new org.json.JSONArray();
                    for (int i = 0; i < goods.size(); i++) {
                        m_array.put(goods.get(i).toJson());
                    }
                    param_json.put("goods", m_array);
                } catch (JSONException e) {

                }
                goodsJson = param_json.toString();
            }
        } else if (mode == 1) {
            // Mode 1 replaces goods with the parsed list. The voucher list voucherGoods is only
            // touched by mode 11.
            if (!TextUtils.isEmpty(goodsJson)) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(goodsJson);
                    org.json.JSONArray jsonArray = jsonObject.optJSONArray("goods");
                    goods.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GOODS tmpGoods = GOODS.fromJson(jsonArray.getJSONObject(i));
                            goods.add(tmpGoods);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (mode == 10) {
            if (voucherGoods.size() > 0) {
                org.json.JSONObject param_json = new org.json.JSONObject();
                try {
                    org.json.JSONArray m_array = new org.json.JSONArray();
                    for (int i = 0; i < voucherGoods.size(); i++) {
                        m_array.put(voucherGoods.get(i).toJson());
                    }
                    param_json.put("goods", m_array);
                } catch (JSONException e) {

                }
                goodsJson = param_json.toString();
            }
        } else if (mode == 11) {
            if (!TextUtils.isEmpty(goodsJson)) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(goodsJson);
                    org.json.JSONArray jsonArray = jsonObject.optJSONArray("goods");
                    // Mode 11 clears only voucherGoods, so the usable-range goods stay intact.
                    voucherGoods.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GOODS tmpGoods = GOODS.fromJson(jsonArray.getJSONObject(i));
                            voucherGoods.add(tmpGoods);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Dispatches on the request code and, for most requests, on a result of 100. Request 727929
     * instead switches on the result code, because the same range chooser serves both ranges.
     * Range results store the returned JSON, parse it into the matching list, rebuild the
     * comma-joined ids and update the count label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 选择商品
        Logger.d("======11=" + requestCode);
        // Gift picker: giftJson and giftCount are replaced together. A count of 0 hides the count
        // row and clears the re-choose text. replaceFirst swaps the first %s in the label for the
        // count.
        if (requestCode == 101 && resultCode == 100) {
            Logger.d("======00=" + requestCode);
            giftJson = data.getStringExtra("gift");
            giftCount = data.getIntExtra("giftnum", 0);
            if (giftCount > 0) {
                ll_goods_num.setVisibility(View.VISIBLE);
                String selected = AppContext.getString(R.string.selected_some_goods);
                selected = selected.replaceFirst("%s", giftCount + "");
                tv_goods_num.setText(selected);
                tv_have_choose.setText(AppContext.getString(R.string.gift_reset)); // 重新选择
            } else {
                ll_goods_num.setVisibility(View.GONE);
                String selected = AppContext.getString(R.string.selected_some_goods);
                selected = selected.replaceFirst("%s", "0");
                tv_goods_num.setText(selected);
                tv_have_choose.setText("");
            }
        } else if (requestCode == 10100 && resultCode == 100) {//复制,添加优惠券
            setResult(100);
            finish();
        } else if (requestCode == 1011 && resultCode == 100) {
            levelView.setText(data.getStringExtra("rank"));
            rankIds = data.getStringExtra("rank_id");
        } else if (requestCode == 1013 && resultCode == 100) {//备注选择后返回的数据
            add_ciopon_remarks.setText(data.getStringExtra("remark"));
        } else if (requestCode == 102 && resultCode == 100) {
            actType = data.getIntExtra("act_type", -1);

            if (actType == -1) {
                discountSettingView.setText("");
            } else {
                minAmount = data.getStringExtra("min_amount");
                maxAmount = data.getStringExtra("max_amount");
                actTypeExt = data.getStringExtra("act_type_ext");
                giftCount = data.getIntExtra("giftnum", 0);
                giftJson = data.getStringExtra("gift");
                refreshDiscountSetting();
            }

            Logger.d("===add=2=" + actType);
            Logger.d("===add=2=" + giftCount);
            Logger.d("===add=2=" + giftJson);
            Logger.d("===add=2=" + minAmount);
            Logger.d("===add=2=" + maxAmount);
            Logger.d("===add=2=" + actTypeExt);
        } else if (requestCode == 121 && resultCode == 100) {
            usableRangeMode = 1;
            usableRangeType = "bycategory";
            rangeNumLayout.setVisibility(View.VISIBLE);

            choiceRangeView.setText(AppContext.getString(R.string.selected_category));
            categoryJson = data.getStringExtra("category");
            int categoryCount = data.getIntExtra("categorynum", 0);
            String selected = AppContext.getString(R.string.selected_some_category);
            selected = selected.replaceFirst("%s", categoryCount + "");
            choiceNumView.setText(selected);
            optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));

            syncCategoriesJson(1);
            StringBuffer tempBuffer = new StringBuffer();
            for (int i = 0; i < categories.size(); i++) {
                tempBuffer.append("," + categories.get(i).getCat_id());
            }
            // deleteCharAt(0) would throw on an empty buffer, hence the check. An empty list
            // yields "".
            if (!TextUtils.isEmpty(tempBuffer.toString())) {
                tempBuffer.deleteCharAt(0);
            }
            usableRangeIds = tempBuffer.toString();
        } else if (requestCode == 122 && resultCode == 100) {
            usableRangeMode = 2;
            rangeNumLayout.setVisibility(View.VISIBLE);

            choiceRangeView.setText(AppContext.getString(R.string.selected_brands));
            brandsJson = data.getStringExtra("brands");
            int brandCount = data.getIntExtra("brandsnum", 0);
            String selected = AppContext.getString(R.string.selected_some_brands);
            selected = selected.replaceFirst("%s", brandCount + "");
            choiceNumView.setText(selected);
            optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));

            syncBrandsJson(1);
            StringBuffer tempBuffer = new StringBuffer();
            for (int i = 0; i < brands.size(); i++) {
                tempBuffer.append("," + brands.get(i).getBrandId());
            }
            if (!TextUtils.isEmpty(tempBuffer.toString())) {
                tempBuffer.deleteCharAt(0);
            }
            usableRangeIds = tempBuffer.toString();
        } else if (requestCode == 123 && resultCode == 100) {
            usableRangeMode = 3;
            usableRangeType = "bygoods";
            rangeNumLayout.setVisibility(View.VISIBLE);

            choiceRangeView.setText(AppContext.getString(R.string.selected_goods));
            goodsJson = data.getStringExtra("goods");
            int goodsCount = data.getIntExtra("goodsnum", 0);
            String selected = AppContext.getString(R.string.selected_some_goods);
            selected = selected.replaceFirst("%s", goodsCount + "");
            choiceNumView.setText(selected);
            optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));


            syncGoodsJson(1);
            StringBuffer tempBuffer = new StringBuffer();
            for (int i = 0; i < goods.size(); i++) {
                tempBuffer.append("," + goods.get(i).getId());
            }
            if (!TextUtils.isEmpty(tempBuffer.toString())) {
                tempBuffer.deleteCharAt(0);
            }
            usableRangeIds = tempBuffer.toString();
        } else if (requestCode == 1211 && resultCode == 100) {
            // The voucher range uses mode 11, so the parsed categories land in voucherCategories,
            // not categories.
            getRangeMode = 1;
            getRangeType = "bycategory";
            ll_range_num_voucher.setVisibility(View.VISIBLE);

            tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_category));
            // categoryJson is overwritten with the voucher-range choice; the usable list
            // categories keeps what it already holds.
            categoryJson = data.getStringExtra("category");
            int categoryCount = data.getIntExtra("categorynum", 0);
            String selected = AppContext.getString(R.string.selected_some_category);
            selected = selected.replaceFirst("%s", categoryCount + "");
            tv_choice_num_voucher.setText(selected);
            tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));

            syncCategoriesJson(11);
            StringBuffer tempBuffer = new StringBuffer();
            for (int i = 0; i < voucherCategories.size(); i++) {
                tempBuffer.append("," + voucherCategories.get(i).getCat_id());
            }
            if (!TextUtils.isEmpty(tempBuffer.toString())) {
                tempBuffer.deleteCharAt(0);
            }
            getRangeIds = tempBuffer.toString();
        } else if (requestCode == 1213 && resultCode == 100) {
            getRangeMode = 3;
            getRangeType = "bygoods";
            ll_range_num_voucher.setVisibility(View.VISIBLE);

            tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_goods));
            goodsJson = data.getStringExtra("goods");
            int goodsCount = data.getIntExtra("goodsnum", 0);
            String selected = AppContext.getString(R.string.selected_some_goods);
            selected = selected.replaceFirst("%s", goodsCount + "");
            tv_choice_num_voucher.setText(selected);
            tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));


            syncGoodsJson(11);
            StringBuffer tempBuffer = new StringBuffer();
            for (int i = 0; i < voucherGoods.size(); i++) {
                tempBuffer.append("," + voucherGoods.get(i).getId());
            }
            if (!TextUtils.isEmpty(tempBuffer.toString())) {
                tempBuffer.deleteCharAt(0);
            }
            getRangeIds = tempBuffer.toString();

            /**
             * 选择禁止包邮的地区后返回
             * */
        } else if (requestCode == 828929 && resultCode == 100) {

            notFreeshipArea = data.getStringExtra("notfreeship_area");
            notFreeshipList.clear();
            notFreeshipList = (ArrayList) data.getSerializableExtra("not_freeship_list");

            Logger.d("===freeship_list=1=" + notFreeshipList.size());
            String selectedRegion = AppContext.getString(R.string.selected_some_regions);
            selectedRegion = selectedRegion.replaceFirst("%s", notFreeshipList.size() + "");
            tv_address.setText(selectedRegion);
        } else if (requestCode == 727929) {
            if (resultCode == 101) {
                // Choosing all resets the mode and ids and hides the count row; the type becomes
                // "all" for the server.
                optionGoodsView.setText(rangeLabels.get(0));
                usableRangeMode = 0;
                usableRangeIds = "";
                rangeNumLayout.setVisibility(View.GONE);
                usableRangeType = "all";
            } else if (resultCode == 102) {
                usableRangeMode = 1;
                usableRangeType = "bycategory";
                rangeNumLayout.setVisibility(View.VISIBLE);

                choiceRangeView.setText(AppContext.getString(R.string.selected_category));
                categoryJson = data.getStringExtra("category");
                int categoryCount = data.getIntExtra("categorynum", 0);
                String selected = AppContext.getString(R.string.selected_some_category);
                selected = selected.replaceFirst("%s", categoryCount + "");
                choiceNumView.setText(selected);
                optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));

                syncCategoriesJson(1);
                StringBuffer tempBuffer = new StringBuffer();
                for (int i = 0; i < categories.size(); i++) {
                    tempBuffer.append("," + categories.get(i).getCat_id());
                }
                if (!TextUtils.isEmpty(tempBuffer.toString())) {
                    tempBuffer.deleteCharAt(0);
                }
                usableRangeIds = tempBuffer.toString();
            } else if (resultCode == 103) {
                usableRangeMode = 3;
                usableRangeType = "bygoods";
                rangeNumLayout.setVisibility(View.VISIBLE);

                choiceRangeView.setText(AppContext.getString(R.string.selected_goods));
                goodsJson = data.getStringExtra("goods");
                int goodsCount = data.getIntExtra("goodsnum", 0);
                String selected = AppContext.getString(R.string.selected_some_goods);
                selected = selected.replaceFirst("%s", goodsCount + "");
                choiceNumView.setText(selected);
                optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));


                syncGoodsJson(1);
                StringBuffer tempBuffer = new StringBuffer();
                for (int i = 0; i < goods.size(); i++) {
                    tempBuffer.append("," + goods.get(i).getId());
                }
                if (!TextUtils.isEmpty(tempBuffer.toString())) {
                    tempBuffer.deleteCharAt(0);
                }
                usableRangeIds = tempBuffer.toString();
            } else if (resultCode == 1010) {
                // Voucher range all mirrors the usable case, with the voucher widgets and getRange
                // fields.
                tv_option_goods_voucher.setText(rangeLabels.get(0));
                getRangeMode = 0;
                getRangeIds = "";
                ll_range_num_voucher.setVisibility(View.GONE);
                getRangeType = "all";
            } else if (resultCode == 1020) {
                getRangeMode = 1;
                getRangeType = "bycategory";
                ll_range_num_voucher.setVisibility(View.VISIBLE);


                tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_category));
                categoryJson = data.getStringExtra("category");
                int categoryCount = data.getIntExtra("categorynum", 0);
                String selected = AppContext.getString(R.string.selected_some_category);
                selected = selected.replaceFirst("%s", categoryCount + "");
                tv_choice_num_voucher.setText(selected);
                tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));

                syncCategoriesJson(11);
                StringBuffer tempBuffer = new StringBuffer();
                for (int i = 0; i < voucherCategories.size(); i++) {
                    tempBuffer.append("," + voucherCategories.get(i).getCat_id());
                }
                if (!TextUtils.isEmpty(tempBuffer.toString())) {
                    tempBuffer.deleteCharAt(0);
                }
                getRangeIds = tempBuffer.toString();
            } else if (resultCode == 1030) {
                getRangeMode = 3;
                getRangeType = "bygoods";
                ll_range_num_voucher.setVisibility(View.VISIBLE);

                tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_goods));
                goodsJson = data.getStringExtra("goods");
                int goodsCount = data.getIntExtra("goodsnum", 0);
                String selected = AppContext.getString(R.string.selected_some_goods);
                selected = selected.replaceFirst("%s", goodsCount + "");
                tv_choice_num_voucher.setText(selected);
                tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));

                syncGoodsJson(11);
                StringBuffer tempBuffer = new StringBuffer();
                for (int i = 0; i < voucherGoods.size(); i++) {
                    tempBuffer.append("," + voucherGoods.get(i).getId());
                }
                if (!TextUtils.isEmpty(tempBuffer.toString())) {
                    tempBuffer.deleteCharAt(0);
                }
                getRangeIds = tempBuffer.toString();
            }
        }
    }

    /**
     * Single handler for every clickable view set up in initViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // While the field still shows the placeholder text, an empty remark is passed, so the
            // remark screen starts blank. Request 1013 brings the choice back.
            case R.id.ll_add_ciopon_remarks: //备注
                Intent remarkIntent = new Intent(this, RemarkChooseActivity.class);
                if (add_ciopon_remarks.getText().toString().equals(AppContext.getString(R.string.add_ciopon_remarks_toast))) {
                    remarkIntent.putExtra("remark", "");
                } else {
                    remarkIntent.putExtra("remark", add_ciopon_remarks.getText().toString());
                }
                startActivityForResult(remarkIntent, 1013);
                break;
            // facevalue优惠券面值   threshold使用门槛  min_amount最小金额
            case R.id.btn_discount_save:
                discountName = discountNameEdit.getText().toString();
                startDate = startTimeView.getText().toString();
                endDate = endTimeView.getText().toString();
                rankId = rankIds;

                minAmount = et_one.getText().toString();
                maxAmount = et_two.getText().toString();
                actTypeExt = et_three.getText().toString();
                couponName = add_ciopon_name.getText().toString(); //优惠券部分———优惠券名称
                couponTitle = add_ciopon_title.getText().toString(); //优惠券部分———优惠券标题
                couponTotal = add_ciopon_Number.getText().toString();
                userLimit = add_ciopon_limit.getText().toString(); //限制领取量
                couponMoney = add_ciopon_facevalue.getText().toString();
                threshold = add_ciopon_threshold.getText().toString(); //使用门槛
                getMinAmount = add_ciopon_min_amount.getText().toString(); //最小金额
                // Placeholder text counts as no remark, so it is sent as "".
                if (add_ciopon_remarks.getText().toString().equals(AppContext.getString(R.string.add_ciopon_remarks_toast))) {
                    remark = "";
                } else {
                    remark = add_ciopon_remarks.getText().toString(); //备注
                }
                // Both dates are required first. After that the name, title, total, limit, face
                // value and threshold are checked in that order, and only the first empty one is
                // reported. getMinAmount, remark and the range values are sent as they stand, even
                // when empty.
                if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
                    if (TextUtils.isEmpty(couponName)) {
                        MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_name_toast));
                        messageToast.setGravity(Gravity.CENTER, 0, 0);
                        messageToast.show();
                    } else if (TextUtils.isEmpty(couponTitle)) {
                        MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_title_toasts));
                        messageToast.setGravity(Gravity.CENTER, 0, 0);
                        messageToast.show();
                    } else if (TextUtils.isEmpty(couponTotal)) {
                        MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_Number_toasts)); //发行量
                        messageToast.setGravity(Gravity.CENTER, 0, 0);
                        messageToast.show();
                    } else if (TextUtils.isEmpty(userLimit)) {
                        MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_limit_toasts)); //限制领取量
                        messageToast.setGravity(Gravity.CENTER, 0, 0);
                        messageToast.show();
                    } else if (TextUtils.isEmpty(couponMoney)) {
                        MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_facevalue_toasts)); //面值
                        messageToast.setGravity(Gravity.CENTER, 0, 0);
                        messageToast.show();
                    } else if (TextUtils.isEmpty(threshold)) { //使用门槛
                        MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_threshold_toasts));
                        messageToast.setGravity(Gravity.CENTER, 0, 0);
                        messageToast.show();
                    } else {

                        // For gift discounts, giftItems is refreshed from giftJson at save time.
                        if (actType == 0) {
                            syncGiftsJson(1);
                        }
                        // Add sends no coupon id; edit sends couponId from the detail. Both answer
                        // through onRequestResult.
                        if (editMode == 0) { //添加
                            presenter.addCoupon(promotionType, couponName, couponTitle, couponTotal, userLimit, couponMoney, threshold, startDate,
                                    endDate, usableRangeType, usableRangeIds, getMinAmount, getRangeType, getRangeIds, rankId, notFreeshipArea, remark);
                        } else if (editMode == 1 || editMode == 2) {//编辑
                            presenter.updateCoupon(promotionType, couponId, couponName, couponTitle, couponTotal, userLimit, couponMoney, threshold, startDate,
                                    endDate, usableRangeType, usableRangeIds, getMinAmount, getRangeType, getRangeIds, rankId, notFreeshipArea, remark);
                        }
                    }

                } else {
                    MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_time_toast));
                    messageToast.setGravity(Gravity.CENTER, 0, 0);
                    messageToast.show();
                }

                break;

            // The date screen is started without a result. The chosen date comes back as a
            // MessageEvent with the same code, 110 for the start and 111 for the end, handled in
            // onEvent.
            case R.id.tv_start_time:
                Intent starttime = new Intent(this, DateActivity.class);
                starttime.putExtra("date", startTimeView.getText().toString());
                starttime.putExtra("code", 110);
                startActivity(starttime);
                overridePendingTransition(R.anim.push_share_in, R.anim.push_buttom_out);

                break;
            case R.id.tv_end_time:
                Intent endtime = new Intent(this, DateActivity.class);
                endtime.putExtra("date", endTimeView.getText().toString());
                endtime.putExtra("code", 111);
                startActivity(endtime);
                overridePendingTransition(R.anim.push_share_in, R.anim.push_buttom_out);

                break;
            // Passes the current names so the rank screen can start from them; type "1" is sent
            // every time.
            case R.id.ll_level:  // 点击选择等级的界面

                Intent rankIntent = new Intent(this, SelectRankActivity.class);
                if (!TextUtils.isEmpty(levelView.getText().toString())) {
                    rankIntent.putExtra("rank", levelView.getText().toString());
                }
                rankIntent.putExtra("type", "1");
                startActivityForResult(rankIntent, 1011);

                break;
            // Current setting values are passed only when a type is chosen. With actType -1 the
            // setting screen receives only act_type.
            case R.id.ll_discount_setting:

                Logger.d("===add==" + actType);
                Logger.d("===add==" + giftCount);
                Logger.d("===add==" + giftJson);
                Logger.d("===add==" + minAmount);
                Logger.d("===add==" + maxAmount);
                Logger.d("===add==" + actTypeExt);

                Intent intentSetting = new Intent(this, DiscountSettingActivity.class);
                intentSetting.putExtra("act_type", actType);
                if (actType != -1) {
                    intentSetting.putExtra("giftnum", giftCount);
                    intentSetting.putExtra("gift", giftJson);

                    intentSetting.putExtra("min_amount", minAmount); //最小金额
                    intentSetting.putExtra("max_amount", maxAmount);
                    intentSetting.putExtra("act_type_ext", actTypeExt);
                }
                startActivityForResult(intentSetting, 102);
                break;
            // The usable and voucher choosers open the same screen under the same request code.
            // The type extra "1" or "2" tells them apart, and the result code carries the choice
            // back.
            case R.id.ll_option_goods:

                Intent optionIntent = new Intent(this, OptionGoodsActivity.class);
                optionIntent.putExtra("type", "1");
                startActivityForResult(optionIntent, 727929);
                break;

            case R.id.ll_option_goods_voucher:

                Intent optionVoucherIntent = new Intent(this, OptionGoodsActivity.class);
                optionVoucherIntent.putExtra("type", "2");
                startActivityForResult(optionVoucherIntent, 727929);
                break;

            // Opens a read-only list of the current usable range. The list is written to its JSON
            // string first, so the viewer gets the list as held now, including one filled from the
            // detail. Mode 0 opens nothing.
            case R.id.ll_range_num:
                Logger.d("===ll_range_num_voucher=0=" + usableRangeMode);
                switch (usableRangeMode) {
                    case 1:
                        Intent intent1 = new Intent(this, SelectedCategoryActivity.class);
                        syncCategoriesJson(0);
                        intent1.putExtra("category", categoryJson);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(this, SelectedBrandsActivity.class);
                        syncBrandsJson(0);
                        intent2.putExtra("brands", brandsJson);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(this, SelectedGoodsActivity.class);
                        syncGoodsJson(0);
                        intent3.putExtra("goods", goodsJson);
                        startActivity(intent3);
                        break;
                }
                break;

            // Same for the voucher range: modes 10 write voucherCategories or voucherGoods into
            // the shared JSON fields before the viewer opens.
            case R.id.ll_range_num_voucher:
                Logger.d("===ll_range_num_voucher=1=" + getRangeMode);
                switch (getRangeMode) {
                    case 1:
                        Intent intent1 = new Intent(this, SelectedCategoryActivity.class);
                        syncCategoriesJson(10);
                        intent1.putExtra("category", categoryJson);
                        startActivity(intent1);
                        break;
                    case 3:
                        Intent intent3 = new Intent(this, SelectedGoodsActivity.class);
                        syncGoodsJson(10);
                        intent3.putExtra("goods", goodsJson);
                        startActivity(intent3);
                        break;
                    case 2:
                        Intent intent2 = new Intent(this, SelectedBrandsActivity.class);
                        syncBrandsJson(10);
                        intent2.putExtra("brands", brandsJson);
                        startActivity(intent2);
                        break;
                }
                break;

            // Deletion waits for confirmation. The result arrives as DELETE in onRequestResult,
            // which closes the screen on success.
            case R.id.btn_discount_del:
                tipDialog = new ConfirmDialog(this, AppContext.getString(R.string.tip), AppContext.getString(R.string.tips_content_del2));
                tipDialog.show();

                tipDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.dismiss();
                    }
                });
                tipDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.dismiss();
                        presenter.deleteCoupon(couponId);
                    }
                });

                break;
            case R.id.ll_add_goods: // 选择商品
                Intent intent = new Intent(this, GiftChooseActivity.class);
                startActivityForResult(intent, 101);
                break;
            // In add mode the region screen starts with an empty area string. Otherwise it
            // receives the current region list under the same "notfreeship_area" key, and the
            // presenter's detail is read for the log line, so the detail must have loaded.
            case R.id.ll_address_lin: // 选择禁用包邮的地址
                if (editMode == 0) {
                    Intent nofreeship = new Intent(this, NoAddressActivity.class);
                    nofreeship.putExtra("TYPE", 0);
                    nofreeship.putExtra("notfreeship_area", "");
                    startActivityForResult(nofreeship, 828929);
                } else {
                    Logger.d("===notfreeshipArray=0=" + presenter.detail.getNot_freeship_list().size());
                    Intent noshipIntent = new Intent(this, NoAddressActivity.class);
                    noshipIntent.putExtra("TYPE", editMode);
                    noshipIntent.putExtra("notfreeship_area", notFreeshipList);
                    startActivityForResult(noshipIntent, 828929);
                }
                break;

        }

    }

    /**
     * Unregisters before the superclass teardown, matching the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Type 110 sets the start date and 111 the end date. A new start is rejected with a toast when
     * compareDate(new start, current end) returns 1, and a new end is rejected when
     * compareDate(current start, new end) returns 1. If the other date is still empty, the value
     * is taken without comparison. Other event types are ignored.
     */
    public void onEvent(MessageEvent event) {

        if (110 == event.getType()) {
            if (!TextUtils.isEmpty(endTimeView.getText().toString())) {
                if (DateUtil.compareDate(event.getName(), endTimeView.getText().toString()) == 1) {
                    MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.wrong_sdate));
                    messageToast.setGravity(Gravity.CENTER, 0, 0);
                    messageToast.setDuration(200);
                    messageToast.show();
                } else {
                    startTimeView.setText(event.getName());
                }
            } else {
                startTimeView.setText(event.getName());
            }

        } else if (111 == event.getType()) {
            if (!TextUtils.isEmpty(startTimeView.getText().toString())) {
                if (DateUtil.compareDate(startTimeView.getText().toString(), event.getName()) == 1) {
                    MessageToast messageToast = new MessageToast(this, AppContext.getString(R.string.wrong_edate));
                    messageToast.setGravity(Gravity.CENTER, 0, 0);
                    messageToast.setDuration(200);
                    messageToast.show();
                } else {
                    endTimeView.setText(event.getName());

                }
            } else {
                endTimeView.setText(event.getName());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of finishing; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Range types sent to the server are "all", "bycategory" or "bygoods". getRangeIds is the
     * comma-joined id list for the voucher range. Both ranges are "all" until a picker changes them.
     */
    private String getRangeType = "all", usableRangeType = "all", getRangeIds;
    /**
     * 根据促销类型确定各布局的显示
     */
    private void updateViewVisibility(boolean isEditing) {
        /**
         * 全部指全场
         * */
        if (promotionKind.equals("all")) {   // 全场优惠券，没有等级选择，没有最小金额，没有优惠券领取，没有禁用包邮地区
            // Whole-shop kind hides the level, minimum amount, voucher range, tip and region rows.
            ll_level_lin.setVisibility(View.GONE);
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
            ll_address_lin.setVisibility(View.GONE);
        } else if (promotionKind.equals("freeship")) { // 包邮券没有最小金额
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
        } else if (promotionKind.equals("shopping")) { // 购物送券没 ，禁用地址
            // shopping is the only kind that sets the voucher range row and the minimum amount row
            // to visible.
            ll_level_lin.setVisibility(View.VISIBLE);
            add_ciopon_min_amount_lin.setVisibility(View.VISIBLE);
            ll_option_goods_voucher_lin.setVisibility(View.VISIBLE);
            tv_tips_vip.setVisibility(View.VISIBLE);
            ll_address_lin.setVisibility(View.GONE);
        } else if (promotionKind.equals("member")) { //因为是会员特有的，那么肯定有等级，没有购物优惠券的满金额
            ll_level_lin.setVisibility(View.VISIBLE);
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
            ll_address_lin.setVisibility(View.GONE);
        } else if (promotionKind.equals("register")) { //注册
            ll_level_lin.setVisibility(View.GONE);
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
            ll_address_lin.setVisibility(View.GONE);
        }
    }

    /**
     * Add, update and delete share one pattern. Status 1 shows a success toast, sets result 100
     * and finishes; any other status shows the server's error text and keeps the screen open. A
     * failed detail load shows the error and finishes the screen.
     */
    @Override
    public void onRequestResult(String action, String errorDesc, ApiResult result) {
        MessageToast messageToast;
        if (action.equals(CouponManager.ADD)) {
            if (result.getStatus() == 1) {
                messageToast = new MessageToast(this, AppContext.getString(R.string.add_discount_success));
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
                setResult(100);
                finish();
            } else {
                messageToast = new MessageToast(this, result.getErrorDesc());
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
            }
        } else if (action.equals(CouponManager.UPDATE)) {
            if (result.getStatus() == 1) {
                messageToast = new MessageToast(this, AppContext.getString(R.string.edit_discount_success));
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
                setResult(100);
                finish();
            } else {
                messageToast = new MessageToast(this, result.getErrorDesc());
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
            }
        } else if (action.equals(CouponManager.DELETE)) {
            if (result.getStatus() == 1) {
                messageToast = new MessageToast(this, AppContext.getString(R.string.del_discount_success));
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
                setResult(100);
                finish();
            } else {
                messageToast = new MessageToast(this, result.getErrorDesc());
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
            }
        } else if (action.equals(CouponManager.DETAIL)) {
            if (result.getStatus() == 1) {
                // The detail is copied into the String fields first, then the ranges, ranks and
                // gifts are rebuilt, and only then are the widgets written.
                discountName = presenter.detail.getAct_name();
                startDate = presenter.detail.getStart_date();
                endDate = presenter.detail.getEnd_date();

                minAmount = presenter.detail.getMin_amount();
                maxAmount = presenter.detail.getMax_amount();

                couponName = presenter.detail.getCoupon_name();
                couponTitle = presenter.detail.getCoupon_title();
                couponTotal = presenter.detail.getCoupon_total();
                userLimit = presenter.detail.getUser_limit();
                couponMoney = presenter.detail.getCoupon_money();
                threshold = presenter.detail.getRequest_min_amount();
                getMinAmount = presenter.detail.getGet_min_amount();
                remark = presenter.detail.getRemark();
                notFreeshipArea = presenter.detail.getNot_freeship_area();

                Logger.d("===coupon_id==3=" + presenter.detail.getCoupon_id());
                couponId = presenter.detail.getCoupon_id(); //编辑获取优惠券ID

                Logger.d("===coupon_id==3=" + couponId);


                // An empty act type is stored as -1; otherwise the string is parsed as an int.
                if (!TextUtils.isEmpty(presenter.detail.getAct_type())) {
                    actType = Integer.parseInt(presenter.detail.getAct_type());
                } else {
                    actType = -1;
                }

                actTypeExt = presenter.detail.getAct_type_ext();

                // usableRangeIds briefly holds the range type word, and the branches below replace
                // it with "" or the joined ids.
                usableRangeIds = usableRangeType = presenter.detail.getUsable_range();
                if (usableRangeIds.equals("all")) {
                    usableRangeMode = 0;
                    usableRangeIds = "";
                    rangeNumLayout.setVisibility(View.GONE);
                    optionGoodsView.setText(R.string.add_discount_all_goods);
                } else if (usableRangeIds.equals("bycategory")) {
                    usableRangeMode = 1;
                    categories.clear();
                    // The category and goods lists come already parsed from the presenter, not
                    // from JSON; the ids are joined as in onActivityResult.
                    categories.addAll(presenter.categories);
                    choiceRangeView.setText(AppContext.getString(R.string.selected_category));
                    optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));
                    String selected = AppContext.getString(R.string.selected_some_category);
                    selected = selected.replaceFirst("%s", categories.size() + "");
                    choiceNumView.setText(selected);
                    StringBuffer tempBuffer = new StringBuffer();
                    for (int i = 0; i < categories.size(); i++) {
                        tempBuffer.append("," + categories.get(i).getCat_id());
                    }
                    if (!TextUtils.isEmpty(tempBuffer.toString())) {
                        tempBuffer.deleteCharAt(0);
                    }
                    usableRangeIds = tempBuffer.toString();
                    rangeNumLayout.setVisibility(View.VISIBLE);
                } else if (usableRangeIds.equals("bygoods")) {
                    usableRangeMode = 3;
                    goods.clear();
                    goods.addAll(presenter.goods);
                    choiceRangeView.setText(AppContext.getString(R.string.selected_goods));
                    optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));
                    String selected = AppContext.getString(R.string.selected_some_goods);
                    selected = selected.replaceFirst("%s", goods.size() + "");
                    choiceNumView.setText(selected);
                    StringBuffer tempBuffer = new StringBuffer();
                    for (int i = 0; i < goods.size(); i++) {
                        tempBuffer.append("," + goods.get(i).getId());
                    }
                    if (!TextUtils.isEmpty(tempBuffer.toString())) {
                        tempBuffer.deleteCharAt(0);
                    }
                    usableRangeIds = tempBuffer.toString();
                    rangeNumLayout.setVisibility(View.VISIBLE);
                }

                // Voucher range: the same three cases, filled from the presenter's voucher lists
                // into the getRange fields and voucher widgets.
                getRangeType = presenter.detail.getGet_range();
                if (getRangeType.equals("all")) {
                    getRangeMode = 0;
                    getRangeIds = "";
                    ll_range_num_voucher.setVisibility(View.GONE);
                    tv_option_goods_voucher.setText(R.string.add_discount_all_goods);
                } else if (getRangeType.equals("bycategory")) {
                    getRangeMode = 1;
                    voucherCategories.clear();
                    voucherCategories.addAll(presenter.voucherCategories);
                    tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_category));
                    tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));
                    String selected = AppContext.getString(R.string.selected_some_category);
                    selected = selected.replaceFirst("%s", voucherCategories.size() + "");
                    tv_choice_num_voucher.setText(selected);
                    StringBuffer tempBuffer = new StringBuffer();
                    for (int i = 0; i < voucherCategories.size(); i++) {
                        tempBuffer.append("," + voucherCategories.get(i).getCat_id());
                    }
                    if (!TextUtils.isEmpty(tempBuffer.toString())) {
                        tempBuffer.deleteCharAt(0);
                    }
                    getRangeIds = tempBuffer.toString();
                    ll_range_num_voucher.setVisibility(View.VISIBLE);
                } else if (getRangeType.equals("bygoods")) {
                    getRangeMode = 3;
                    Logger.d("===get_range==3=" + presenter.voucherGoods.size());
                    voucherGoods.clear();
                    voucherGoods.addAll(presenter.voucherGoods);
                    tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_goods));
                    tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));
                    String selected = AppContext.getString(R.string.selected_some_goods);
                    selected = selected.replaceFirst("%s", voucherGoods.size() + "");
                    tv_choice_num_voucher.setText(selected);
                    StringBuffer tempBuffer = new StringBuffer();
                    for (int i = 0; i < voucherGoods.size(); i++) {
                        tempBuffer.append("," + voucherGoods.get(i).getId());
                    }
                    if (!TextUtils.isEmpty(tempBuffer.toString())) {
                        tempBuffer.deleteCharAt(0);
                    }
                    getRangeIds = tempBuffer.toString();
                    ll_range_num_voucher.setVisibility(View.VISIBLE);
                }

                // Only ranks with is_checked "1" are kept. Example: checked ranks with ids 2 and 4
                // and names A and B give rankIds "2,4" and level text "A,B".
                Logger.d("===user_rank_list==3=" + presenter.detail.getUser_rank_list().size());
                ArrayList<USERRANK> rankArray = presenter.detail.getUser_rank_list();
                StringBuffer rankNames = new StringBuffer();
                StringBuffer rankIdSB = new StringBuffer(); // 选中的等级的ID
                for (int i = 0; i < rankArray.size(); i++) {
                    if (rankArray.get(i).getIs_checked().equals("1")) {
                        rankNames.append("," + rankArray.get(i).getRank_name());
                        rankIdSB.append("," + rankArray.get(i).getRank_id());
                    }
                }
                // Both buffers grow together, so either both are empty or both start with a comma
                // that is then removed.
                if (!TextUtils.isEmpty(rankNames.toString()) && !TextUtils.isEmpty(rankIdSB.toString())) {
                    rankNames.deleteCharAt(0);
                    rankIdSB.deleteCharAt(0);
                }
                rankIds = rankIdSB.toString();

                refreshDiscountSetting();
                // Gift discounts take their gifts from the detail and write them to giftJson with
                // mode 0, so the setting screen later receives them as JSON.
                if (actType == 0) {
                    giftItems = presenter.detail.getGift_items();
                    giftCount = giftItems.size();
                    syncGiftsJson(0);
                }

                discountNameEdit.setText(discountName);
                // Cursors are placed at the end of the name and face value texts.
                discountNameEdit.setSelection(discountName.length()); // 直接到最后
                startTimeView.setText(startDate);
                endTimeView.setText(endDate);
                levelView.setText(rankNames);
                add_ciopon_name.setText(couponName);
                add_ciopon_name.setText(couponName);
                if (!TextUtils.isEmpty(couponName)) {
                    add_ciopon_name.setSelection(couponName.length()); // 直接到最后

                }
                add_ciopon_title.setText(couponTitle);
                add_ciopon_Number.setText(couponTotal);
                add_ciopon_limit.setText(userLimit);
                add_ciopon_facevalue.setText(couponMoney);
                add_ciopon_facevalue.setSelection(couponMoney.length()); // 直接到最后

                add_ciopon_threshold.setText(threshold); //threshold
                add_ciopon_min_amount.setText(getMinAmount); //getMinAmount 最小订单金额
                add_ciopon_remarks.setText(remark); //  备注
                // Regions from the detail are appended to the list, and its size is shown in the
                // label.
                notFreeshipList.addAll(presenter.detail.getNot_freeship_list()); //freeshipping 不包邮地址
                Logger.d("===freeship_list=0=" + notFreeshipList.size());
                String selectedRegion = AppContext.getString(R.string.selected_some_regions);
                selectedRegion = selectedRegion.replaceFirst("%s", notFreeshipList.size() + "");
                tv_address.setText(selectedRegion);

                // Visibility is applied again after the fields are filled, using the promotion
                // kind fixed in onCreate.
                updateViewVisibility(isEditing);
            } else {
                messageToast = new MessageToast(this, result.getErrorDesc());
                messageToast.setGravity(Gravity.CENTER, 0, 0);
                messageToast.show();
                finish();
            }
        }
    }

}
