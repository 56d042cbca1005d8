/*
 * Drives a coupon form for one of five promotion types chosen by the "promotion_type" extra; when
 * the "TYPE" extra is 1 or 2 it first requests an existing coupon's detail and fills the form from
 * the reply. onCreate binds views, registers for EventBus date events and for CouponManager
 * replies, and lets initViews set the title, actType and couponType. onClick then launches picker
 * screens under fixed request codes, and onActivityResult copies what they return into fields,
 * range type values and comma-joined id strings. The pickers for the usable range and for the
 * voucher range share categoryJson and goodsJson, so whichever range was chosen last owns those
 * strings. Saving validates the form and calls addCoupon, and onRequestResult closes the screen
 * with result 100 after a successful add, update or delete.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCopyCouponActivity extends BaseActivity implements View.OnClickListener, ApiCallback {

    @BindView(R.id.et_one)
    EditText et_one;//第一个EditText
    @BindView(R.id.et_two)
    EditText et_two;//第二个EditText
    @BindView(R.id.et_three)
    EditText et_three;
    @BindView(R.id.tv_three)
    TextView tv_three;
    @BindView(R.id.tv_tips_two)
    TextView tv_tips_two;
    @BindView(R.id.ll_gift_area)
    LinearLayout ll_gift_area;
    @BindView(R.id.ll_goods_num)
    LinearLayout ll_goods_num;
    @BindView(R.id.tv_goods_num)
    TextView tv_goods_num;
    @BindView(R.id.tv_have_choose)
    TextView tv_have_choose;
    @BindView(R.id.ll_add_goods)
    LinearLayout ll_add_goods;
    @BindView(R.id.add_ciopon_name)
    EditText add_ciopon_name;
    @BindView(R.id.add_ciopon_title)
    EditText add_ciopon_title;
    @BindView(R.id.add_ciopon_Number)
    EditText add_ciopon_Number;
    @BindView(R.id.add_ciopon_limit)
    EditText add_ciopon_limit;
    @BindView(R.id.add_ciopon_facevalue)
    EditText add_ciopon_facevalue;
    @BindView(R.id.add_ciopon_threshold)
    EditText add_ciopon_threshold;
    @BindView(R.id.add_ciopon_min_amount)
    EditText add_ciopon_min_amount;
    @BindView(R.id.ll_add_ciopon_remarks)
    LinearLayout ll_add_ciopon_remarks;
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
    LinearLayout ll_level_lin;
    @BindView(R.id.add_ciopon_min_amount_lin)
    LinearLayout add_ciopon_min_amount_lin;
    @BindView(R.id.ll_option_goods_voucher_lin)
    LinearLayout ll_option_goods_voucher_lin;
    @BindView(R.id.tv_tips_vip)
    TextView tv_tips_vip;
    @BindView(R.id.ll_address_lin)
    LinearLayout ll_address_lin;
    @BindView(R.id.tv_address_w)
    TextView tv_address;
    private ImageView backButton;
    private TextView titleView, rightView;
    private EditText discountNameInput;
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
    private Button saveButton;
    private Button deleteButton;

    /**
     * Holds the three range choices in the order all, category, goods. Both option dialogs act on
     * the clicked position alone, so positions 0, 1 and 2 must keep this order or the dialogs will
     * open the wrong picker.
     */
    private ArrayList<String> optionLabels = new ArrayList<String>();

    /**
     * Form values, copied from the views on save, from picker results, or from a detail reply.
     * brandsJson, categoryJson, goodsJson and giftJson hold one object wrapping a single array
     * under the keys "brands", "category", "goods" and "gift". usableRangeIds and voucherRangeIds
     * hold comma-joined ids with no leading comma.
     */
    private String discountName, startDate, endDate, minAmount, maxAmount, actTypeExt, rankId,giftJson,brandsJson,goodsJson,categoryJson,couponTotal,userRankIds,usableRangeIds,voucherRangeIds,remark;
    /**
     * couponId is set only from a detail reply and is the id that delete sends. notFreeShipArea is
     * passed to addCoupon exactly as the region picker or the detail returned it.
     */
    private String couponName,couponTitle,userLimit,couponMoney,couponId,thresholdAmount,getMinAmount,notFreeShipArea;
    /**
     * Set to "all", "bycategory" or "bygoods" by the usable-range choices, or copied from the
     * detail's usable range. It is sent to addCoupon together with usableRangeIds.
     */
    private String usableRange;
    /**
     * The voucher-range counterpart of usableRange, set by the voucher dialog and pickers or
     * copied from the detail's get_range value.
     */
    private String voucherRange;
    /**
     * Read once from the "promotion_type" extra. initViews and applyPromotionVisibility call
     * equals on it, so the extra must be present or onCreate throws.
     */
    private String promotionType;

    /**
     * actType -1 means no discount setting has been chosen. initViews sets it to 0 through 4 for
     * the five known promotion types, and a detail reply may replace it. sourceType comes from
     * "TYPE": 0 keeps the form blank, while 1 and 2 load an existing coupon.
     */
    private int actType = -1,giftNum,sourceType;
    private boolean needsRefresh = false;
    /**
     * 0 means all goods, 1 categories, 2 brands and 3 goods. onClick uses this value to pick which
     * selected-items screen to open. voucherRangeTypeValue follows the same numbering but is only
     * ever set to 0, 1 or 3 here.
     */
    private int usableRangeTypeValue = 0;//使用范围类型
    private int voucherRangeTypeValue = 0;//领取范围类型
    /**
     * The id read from the "coupon_id" extra and passed to loadCouponDetail; it is 0 when the
     * extra is missing.
     */
    private int sourceCouponId = 0;

    /**
     * Sent as the first argument of addCoupon. initViews sets it to the promotionType string for
     * the five known types and leaves it null for any other value.
     */
    private String couponType;
    
    /**
     * In-memory selections that the sync methods parse from, or serialize to, the JSON strings.
     * The voucher lists hold the voucher-range counterparts of categoryList and goodsList.
     */
    private ArrayList<GiftItem> giftItems = new ArrayList<>();
    private ArrayList<Brand> brandList = new ArrayList<>();
    private ArrayList<GOODS> goodsList  = new ArrayList<>();
    private ArrayList<CATEGORY> categoryList   = new ArrayList<>();
    private ArrayList<CATEGORY> voucherCategoryList   = new ArrayList<>();
    private ArrayList<GOODS> voucherGoodsList  = new ArrayList<>();
    /**
     * Regions returned by the non-free-shipping picker or by a detail reply. Its size is the count
     * shown in the tv_address label.
     */
    private ArrayList<ACT> notFreeShipList  = new ArrayList<>();
    OptionListDialog optionDialog;
    ConfirmDialog confirmDialog;
    /**
     * Created in onCreate with this activity as its response listener. Its detail, categories,
     * goods, voucherCategories and voucherGoods are read after a successful detail reply.
     */
    private CouponManager couponApi;


    /** 品牌与json互相转换*/
    private void syncBrandsJson(int type){
        // Mode 0 writes brandList to brandsJson, and mode 1 reads brandsJson back into brandList.
        // Any other value, such as the 10 passed from onClick, matches no branch and leaves both
        // untouched.
        if(type == 0){
            // An empty list writes nothing, so brandsJson keeps whatever the last picker result or
            // serialization put there.
            if(brandList.size() >0){
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < brandList.size(); i++) {
                        jsonArray.put(brandList.get(i).toJson());
                    }

                    jsonObject.put("brands",jsonArray);
                } catch (JSONException e) {

                }
                // The string is written even when a put fails. Because the exception is swallowed,
                // a failure while building the array leaves an object without the "brands" key.
                brandsJson = jsonObject.toString();
            }

        }else if(type == 1){
            // A null or empty string leaves brandList exactly as it was.
            if (!TextUtils.isEmpty(brandsJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(brandsJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("brands");
                    // The list is cleared only after the text parses as an object, so malformed
                    // JSON keeps the old brands. A missing "brands" key leaves the list empty. An
                    // element that fails to parse stops the loop, keeping only the brands read
                    // before it.
                    brandList.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Brand brand = Brand.fromJson(jsonArray.getJSONObject(i));
                            brandList.add(brand);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 分类与json互相转换*/
    private void syncCategoriesJson(int type){
        // Modes 0 and 1 write and read categoryList, and modes 10 and 11 do the same for
        // voucherCategoryList. All four share categoryJson, so serializing one list overwrites the
        // JSON last built from the other. For example, after a voucher category pick, categoryJson
        // holds the voucher selection until ll_range_num triggers mode 0.
        if(type == 0){
            // An empty list skips serialization, leaving categoryJson holding whichever range
            // wrote it last.
            if(categoryList.size() >0){
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < categoryList.size(); i++) {

                        jsonArray.put(categoryList.get(i).toJson());
                    }

                    jsonObject.put("category", jsonArray);
                } catch (JSONException e) {

                }
                // Written even if a put failed, because the exception above is swallowed; in that
                // case the object may lack the "category" key.
                categoryJson = jsonObject.toString();
            }

        }else if(type == 1){
            if (!TextUtils.isEmpty(categoryJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(categoryJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("category");
                    // The list is cleared only after categoryJson parses. A missing "category" key
                    // leaves the list empty, and a bad element stops the loop after the elements
                    // before it.
                    categoryList.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CATEGORY category = CATEGORY.fromJson(jsonArray.getJSONObject(i));
                            categoryList.add(category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(type == 10){
            // Mirrors mode 0 but reads voucherCategoryList. An empty voucher list leaves
            // categoryJson as it was, which may be the usable-range selection.
            if(voucherCategoryList.size() >0){
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < voucherCategoryList.size(); i++) {
                        jsonArray.put(voucherCategoryList.get(i).toJson());
                    }

                    jsonObject.put("category", jsonArray);
                } catch (JSONException e) {

                }
                categoryJson = jsonObject.toString();
            }

        }else if(type == 11){
            // Used right after a voucher category result has stored its JSON in categoryJson, to
            // rebuild voucherCategoryList before its ids are collected.
            if (!TextUtils.isEmpty(categoryJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(categoryJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("category");
                    // Same rule as mode 1: the list is cleared only once the JSON parses, and
                    // partial parsing keeps the elements read so far.
                    voucherCategoryList.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CATEGORY category = CATEGORY.fromJson(jsonArray.getJSONObject(i));
                            voucherCategoryList.add(category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /** 赠品与json互相转换*/
    private void syncGiftsJson(int type){
        // Mode 0 builds giftJson from giftItems, which a detail reply uses. Mode 1 rebuilds
        // giftItems from giftJson, which save uses when actType is 0.
        if(type == 0){
            if(giftItems.size() >0){
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < giftItems.size(); i++) {
                        jsonArray.put(giftItems.get(i).toJson());
                    }

                    jsonObject.put("gift",jsonArray);
                } catch (JSONException e) {

                }
                // Reached only when giftItems is non-empty, so an empty gift list leaves the
                // previous giftJson in place.
                giftJson = jsonObject.toString();
            }

        }else if(type == 1){
            if (!TextUtils.isEmpty(giftJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(giftJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("gift");
                    // The list is cleared only after giftJson parses. A missing "gift" key leaves
                    // it empty, and a bad element stops the loop early.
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

    /** 商品与json互相转换*/
    private void syncGoodsJson(int type){
        // Modes 0 and 1 handle goodsList, and modes 10 and 11 handle voucherGoodsList, all through
        // the one goodsJson string. A goods pick for either range therefore replaces the JSON the
        // other range last wrote.
        if(type == 0){
            if(goodsList.size() >0){
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < goodsList.size(); i++) {
                        jsonArray.put(goodsList.get(i).toJson());
                    }

                    jsonObject.put("goods",jsonArray);
                } catch (JSONException e) {

                }
                // Written even after a swallowed put failure, so the object may then lack the
                // "goods" key.
                goodsJson = jsonObject.toString();
            }

        }else if(type == 1){
            if (!TextUtils.isEmpty(goodsJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(goodsJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("goods");
                    // The list is cleared only after goodsJson parses as an object; a bad element
                    // stops the loop after the goods already added.
                    goodsList.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GOODS goods = GOODS.fromJson(jsonArray.getJSONObject(i));
                            goodsList.add(goods);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else if(type == 10){
            // An empty voucherGoodsList writes nothing, leaving goodsJson with the previous
            // content.
            if(voucherGoodsList.size() >0){
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < voucherGoodsList.size(); i++) {
                        jsonArray.put(voucherGoodsList.get(i).toJson());
                    }

                    jsonObject.put("goods",jsonArray);
                } catch (JSONException e) {

                }
                goodsJson = jsonObject.toString();
            }

        }else if(type == 11){
            // Used after a voucher goods result to turn the freshly stored goodsJson into
            // voucherGoodsList.
            if (!TextUtils.isEmpty(goodsJson)) {
                try {
                    JSONObject jsonObject = new JSONObject(goodsJson);
                    JSONArray jsonArray = jsonObject.optJSONArray("goods");
                    voucherGoodsList.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GOODS goods = GOODS.fromJson(jsonArray.getJSONObject(i));
                            voucherGoodsList.add(goods);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Only resultCode 100 is acted on, and each request code pairs with one kind of result: 101
     * gifts, 10100 close, 1011 member rank, 1013 remark, 102 discount setting, 121, 122 and 123
     * usable range by category, brand or goods, 1211 and 1213 voucher range, and 828929 regions.
     * Any other code, or a different result code, leaves the form untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("======11="+requestCode);
        // Every branch reads extras from data without a null check, so results with code 100 must
        // carry an Intent.
        if (requestCode == 101 && resultCode == 100) {
            Logger.d("======00="+requestCode);
            giftJson = data.getStringExtra("gift");//赠品
            giftNum = data.getIntExtra("giftnum",0);

            if(giftNum >0){
                ll_goods_num.setVisibility(View.VISIBLE);
                // For example, with giftNum 3 the first "%s" in selected_some_goods becomes "3".
                // replaceFirst treats its first argument as a regular expression, which "%s"
                // matches literally.
                String selectStr = AppContext.getString(R.string.selected_some_goods).replaceFirst("%s", giftNum + "");//选中了%s件商品
                tv_goods_num.setText(selectStr);
                tv_have_choose.setText(AppContext.getString(R.string.gift_reset));
            }else {
                // A zero or missing count hides the count row and clears the re-choose text rather
                // than showing a stale number.
                ll_goods_num.setVisibility(View.GONE);
                String selectStr = AppContext.getString(R.string.selected_some_goods).replaceFirst("%s", "0");//选中了%s件商品
                tv_goods_num.setText(selectStr);
                tv_have_choose.setText("");
            }


        } else if (requestCode == 10100 && resultCode == 100) {
            // Passes result 100 up to the caller and closes, the same outcome as a successful
            // save.
            setResult(100);
            finish();
        } else if (requestCode == 1011 && resultCode == 100) {//选择会员等级
            levelView.setText(data.getStringExtra("rank"));
            // rankId is what save sends as userRankIds and what confirmExit checks to decide
            // whether the form is empty.
            rankId = data.getStringExtra("rank_id");

        } else if (requestCode == 1013 && resultCode == 100) {//选择说明
            add_ciopon_remarks.setText(data.getStringExtra("remark"));

        }else if (requestCode == 102 && resultCode == 100) {
            actType = data.getIntExtra("act_type", -1);
            // A returned -1 clears the label only. The previous minAmount, maxAmount, actTypeExt
            // and gift values stay in their fields.
            if (actType == -1) {
                discountSettingView.setText("");
            } else {
                minAmount = data.getStringExtra("min_amount");
                maxAmount = data.getStringExtra("max_amount");
                actTypeExt = data.getStringExtra("act_type_ext");
                giftNum = data.getIntExtra("giftnum",0);
                giftJson = data.getStringExtra("gift");//赠品

                // Relabels from the new actType; values other than 0, 1 or 2 leave the old label
                // text.
                updateDiscountSettingLabel();

            }
            Logger.d("===add=2="+actType);
            Logger.d("===add=2="+giftNum);
            Logger.d("===add=2="+giftJson);
            Logger.d("===add=2="+minAmount);
            Logger.d("===add=2="+maxAmount);
            Logger.d("===add=2="+actTypeExt);
        }else if (requestCode == 121 && resultCode == 100) {//选择分类
            // Sets type 1 so that a later tap on ll_range_num opens the category viewer for this
            // selection.
            usableRangeTypeValue = 1;
            usableRange = "bycategory";
            rangeNumLayout.setVisibility(View.VISIBLE);
            choiceRangeView.setText(AppContext.getString(R.string.selected_category));//已选分类

            categoryJson = data.getStringExtra("category");
            int categoryNum = data.getIntExtra("categorynum",0);
            String selectStr = AppContext.getString(R.string.selected_some_category).replaceFirst("%s", categoryNum + "");//选中了%s个分类
            choiceNumView.setText(selectStr);
            optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));

            // Parses the returned JSON into categoryList. This must run before the loop below,
            // which reads the list, not the JSON.
            syncCategoriesJson(1);
            // Ids are joined by prefixing each with a comma and then dropping the first character.
            // For example, ids 5 and 9 give ",5,9" and then "5,9". An empty list yields "", and
            // the deleteCharAt is skipped.
            StringBuffer sb_cat_id = new StringBuffer();

            for(int i =0; i <categoryList.size();i++){
                sb_cat_id.append("," + categoryList.get(i).getCat_id());
            }
            if (!TextUtils.isEmpty(sb_cat_id.toString())) {
                sb_cat_id.deleteCharAt(0);
            }
            usableRangeIds = sb_cat_id.toString();

        }else if (requestCode == 122 && resultCode == 100) {//选择品牌
            // Brand results set type 2 but do not touch usableRange, which keeps its previous
            // value.
            usableRangeTypeValue = 2;
            rangeNumLayout.setVisibility(View.VISIBLE);
            choiceRangeView.setText(AppContext.getString(R.string.selected_brands));
            brandsJson = data.getStringExtra("brands");

            int brandsNum = data.getIntExtra("brandsnum",0);
            String selectStr = AppContext.getString(R.string.selected_some_brands).replaceFirst("%s", brandsNum + "");//选中了%s个品牌
            choiceNumView.setText(selectStr);
            optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));

            // Rebuilds brandList from the returned JSON before the brand ids are joined the same
            // way as category ids.
            syncBrandsJson(1);
            StringBuffer sb_brand_id = new StringBuffer();

            for(int i =0; i <brandList.size();i++){
                sb_brand_id.append("," + brandList.get(i).getBrandId());
            }
            if (!TextUtils.isEmpty(sb_brand_id.toString())) {
                sb_brand_id.deleteCharAt(0);
            }
            usableRangeIds = sb_brand_id.toString();
        }else if (requestCode == 123 && resultCode == 100) {//选择商品
            // Sets both the type value 3 and the "bygoods" label that addCoupon receives.
            usableRangeTypeValue = 3;
            usableRange = "bygoods";
            rangeNumLayout.setVisibility(View.VISIBLE);
            choiceRangeView.setText(AppContext.getString(R.string.selected_goods));
            goodsJson = data.getStringExtra("goods");

            int goodsNum = data.getIntExtra("goodsnum",0);
            String selectStr = AppContext.getString(R.string.selected_some_goods).replaceFirst("%s", goodsNum + "");//选中了%s件商品
            choiceNumView.setText(selectStr);
            optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));

            // Fills goodsList from goodsJson first; the id loop reads the list.
            syncGoodsJson(1);
            StringBuffer sb_goods_id = new StringBuffer();

            for(int i =0; i <goodsList.size();i++){
                sb_goods_id.append("," + goodsList.get(i).getId());
            }
            if (!TextUtils.isEmpty(sb_goods_id.toString())) {
                sb_goods_id.deleteCharAt(0);
            }
            usableRangeIds = sb_goods_id.toString();
        }else if (requestCode == 1211 && resultCode == 100) {//选择分类
            // Sets the voucher range to categories. Mode 11 below fills voucherCategoryList, not
            // categoryList.
            voucherRangeTypeValue = 1;
            voucherRange = "bycategory";
            ll_range_num_voucher.setVisibility(View.VISIBLE);
            tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_category));
            // Overwrites the categoryJson shared with the usable range, so the usable-range
            // category JSON is lost until mode 0 rebuilds it from categoryList.
            categoryJson = data.getStringExtra("category");

            int categoryNum = data.getIntExtra("categorynum",0);
            String selectStr = AppContext.getString(R.string.selected_some_category).replaceFirst("%s", categoryNum + "");//选中了%s个分类
            tv_choice_num_voucher.setText(selectStr);
            tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));

            // Parses into voucherCategoryList; the usable-range categoryList is untouched.
            syncCategoriesJson(11);
            StringBuffer sb_cat_id = new StringBuffer();

            for(int i =0; i <voucherCategoryList.size();i++){
                sb_cat_id.append("," + voucherCategoryList.get(i).getCat_id());
            }
            if (!TextUtils.isEmpty(sb_cat_id.toString())) {
                sb_cat_id.deleteCharAt(0);
            }
            voucherRangeIds = sb_cat_id.toString();

        }else if (requestCode == 1213 && resultCode == 100) {//选择商品
            // Sets the voucher range to goods.
            voucherRangeTypeValue = 3;
            voucherRange = "bygoods";
            ll_range_num_voucher.setVisibility(View.VISIBLE);
            tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_goods));
            // Overwrites the shared goodsJson, so the usable-range goods JSON is lost until mode 0
            // rebuilds it from goodsList.
            goodsJson = data.getStringExtra("goods");

            int goodsNum = data.getIntExtra("goodsnum",0);
            String selectStr = AppContext.getString(R.string.selected_some_goods).replaceFirst("%s", goodsNum + "");//选中了%s件商品
            tv_choice_num_voucher.setText(selectStr);
            tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));

            // Mode 11 fills voucherGoodsList, leaving goodsList as it was.
            syncGoodsJson(11);
            StringBuffer sb_goods_id = new StringBuffer();

            for(int i =0; i <voucherGoodsList.size();i++){
                sb_goods_id.append("," + voucherGoodsList.get(i).getId());
            }
            if (!TextUtils.isEmpty(sb_goods_id.toString())) {
                sb_goods_id.deleteCharAt(0);
            }
            voucherRangeIds = sb_goods_id.toString();
        }
        else if (requestCode == 828929 && resultCode == 100) {//不包邮地区
            // The area string goes to addCoupon unchanged. The old list is cleared and then
            // replaced by the returned one, whose size feeds the region count.
            notFreeShipArea = data.getStringExtra("notfreeship_area");
            notFreeShipList.clear();
            notFreeShipList = (ArrayList<ACT>) data.getSerializableExtra("not_freeship_list");
            Logger.d("===freeship_list=1="+notFreeShipList.size());
            String selectStr = AppContext.getString(R.string.selected_some_regions).replaceFirst("%s", notFreeShipList.size() + "");//选中了%s个地区
            tv_address.setText(selectStr);//不包邮地区列表
        }
    }

    /**
     * A single click handler for every view registered in initViews. Each case opens a picker
     * whose answer returns through onActivityResult, opens a viewer with startActivity, or acts on
     * the form directly, as save and delete do.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.ll_add_goods:
                intent = new Intent(AddCopyCouponActivity.this, GiftChooseActivity.class);

                // The gift picker's answer arrives under request 101 and updates giftJson, giftNum
                // and the count row.
                startActivityForResult(intent, 101);

                break;

            case R.id.ll_level:
                intent = new Intent(AddCopyCouponActivity.this, SelectRankActivity.class);
                // Pre-fills the rank picker with the current rank text only when some rank is
                // shown.
                if(!TextUtils.isEmpty(levelView.getText().toString())){
                    intent.putExtra("rank", levelView.getText().toString());
                }
                intent.putExtra("type", "1");
                startActivityForResult(intent, 1011);
                break;
            case R.id.ll_discount_setting:
                Logger.d("===add=="+actType);
                Logger.d("===add=="+giftNum);
                Logger.d("===add=="+giftJson);
                Logger.d("===add=="+minAmount);
                Logger.d("===add=="+maxAmount);
                Logger.d("===add=="+actTypeExt);

                intent = new Intent(AddCopyCouponActivity.this, DiscountSettingActivity.class);
                intent.putExtra("act_type", actType);
                // Current settings are sent to the editor only when one exists; with actType -1
                // only the act type itself is passed.
                if (actType != -1) {
                    intent.putExtra("giftnum",giftNum);
                    intent.putExtra("gift", giftJson);
                    intent.putExtra("min_amount", minAmount);
                    intent.putExtra("max_amount", maxAmount);
                    intent.putExtra("act_type_ext", actTypeExt);
                }
                startActivityForResult(intent, 102);
                break;

            // Position 0 applies "all" at once and hides the count row. Positions 1 and 2 only
            // open pickers, and the range changes when their result arrives, so backing out of a
            // picker keeps the old range.
            case R.id.ll_option_goods_voucher:
                optionDialog = new OptionListDialog(this, optionLabels);
                optionDialog.titleView.setText(R.string.please_choose_goods);
                optionDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                tv_option_goods_voucher.setText(optionLabels.get(position));
                                voucherRangeTypeValue = 0;
                                voucherRangeIds = "";
                                ll_range_num_voucher.setVisibility(View.GONE);
                                voucherRange = "all";
                                break;
                            case 1: {
                                Intent intent = new Intent(AddCopyCouponActivity.this, CategoryChooseActivity.class);
                                intent.putExtra("type", "coupon");
                                startActivityForResult(intent, 1211);
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(AddCopyCouponActivity.this, GoodsChooseActivity.class);

                                startActivityForResult(intent, 1213);
                                break;
                            }

                            default:
                                break;

                        }
                        // Dismissed after every choice, including positions outside 0 to 2, which
                        // change nothing.
                        optionDialog.dismiss();

                    }

                });

                optionDialog.cancelView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        optionDialog.dismiss();
                    }
                });
                optionDialog.show();
                break;
            // The usable-range version of the dialog above, using request codes 121 and 123 and
            // the usable-range fields instead of the voucher ones.
            case R.id.ll_option_goods:
                optionDialog = new OptionListDialog(this, optionLabels);
                optionDialog.titleView.setText(R.string.please_choose_goods);
                optionDialog.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                optionGoodsView.setText(optionLabels.get(position));
                                usableRangeTypeValue = 0;
                                usableRangeIds = "";
                                rangeNumLayout.setVisibility(View.GONE);
                                usableRange = "all";
                                break;
                            case 1: {
                                Intent intent = new Intent(AddCopyCouponActivity.this, CategoryChooseActivity.class);
                                intent.putExtra("type", "coupon");
                                startActivityForResult(intent, 121);
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(AddCopyCouponActivity.this, GoodsChooseActivity.class);

                                startActivityForResult(intent, 123);
                                break;
                            }

                            default:
                                break;

                        }
                        // Dismissed after every position, as in the voucher dialog.
                        optionDialog.dismiss();

                    }

                });

                optionDialog.cancelView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        optionDialog.dismiss();
                    }
                });
                optionDialog.show();
                break;
            // Opens the viewer for the current voucher selection after serializing the matching
            // list into the shared JSON string. The brand case uses mode 10, which syncBrandsJson
            // ignores, so brandsJson is passed as it stands. Type 0 opens nothing. The viewers are
            // started without a result, so the selection here cannot change.
            case R.id.ll_range_num_voucher:
                Logger.d("===ll_range_num_voucher=1="+voucherRangeTypeValue);
                switch (voucherRangeTypeValue) {
                    case 1:
                        intent = new Intent(AddCopyCouponActivity.this, SelectedCategoryActivity.class);
                        syncCategoriesJson(10);
                        intent.putExtra("category", categoryJson);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(AddCopyCouponActivity.this, SelectedBrandsActivity.class);
                        syncBrandsJson(10);
                        intent.putExtra("brands", brandsJson);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(AddCopyCouponActivity.this, SelectedGoodsActivity.class);
                        syncGoodsJson(10);
                        intent.putExtra("goods", goodsJson);
                        startActivity(intent);
                        break;
                }
                break;
            // The same viewer dispatch for the usable range, serializing with mode 0. It
            // overwrites the shared categoryJson or goodsJson with the usable-range list first.
            case R.id.ll_range_num:
                Logger.d("===ll_range_num_voucher=0="+usableRangeTypeValue);
                switch (usableRangeTypeValue) {
                    case 1:

                        intent = new Intent(AddCopyCouponActivity.this, SelectedCategoryActivity.class);
                        syncCategoriesJson(0);
                        intent.putExtra("category", categoryJson);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(AddCopyCouponActivity.this, SelectedBrandsActivity.class);
                        syncBrandsJson(0);
                        intent.putExtra("brands", brandsJson);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(AddCopyCouponActivity.this, SelectedGoodsActivity.class);
                        syncGoodsJson(0);
                        intent.putExtra("goods", goodsJson);
                        startActivity(intent);
                        break;
                }
                break;
            case R.id.ll_address_lin:
                // A new coupon opens the region picker with an empty area. A loaded one passes
                // notFreeShipList as a Serializable under the same "notfreeship_area" key, along
                // with sourceType as "TYPE".
                if (sourceType == 0){
                    intent = new Intent(AddCopyCouponActivity.this, NoAddressActivity.class);
                    intent.putExtra("TYPE",0);
                    intent.putExtra("notfreeship_area", "");
                    startActivityForResult(intent,828929);
                }else{
                    Logger.d("===notfreeshipArray=0="+couponApi.detail.getNot_freeship_list().size());
                    intent = new Intent(AddCopyCouponActivity.this, NoAddressActivity.class);
                    intent.putExtra("TYPE",sourceType);
                    intent.putExtra("notfreeship_area", notFreeShipList);
                    startActivityForResult(intent,828929);
                }
                break;

            case R.id.btn_discount_save:

                // Every field is read into its string before checking. The dates, coupon name,
                // title, total, user limit, face value and threshold are then checked in that
                // order, and the first empty one shows its toast and stops the save. getMinAmount
                // and remark may be empty. discountName and the et_one to et_three values are read
                // but are not among the addCoupon arguments.
                discountName = discountNameInput.getText().toString();
                startDate = startTimeView.getText().toString();
                endDate = endTimeView.getText().toString();
                userRankIds = rankId;
                minAmount = et_one.getText().toString();
                maxAmount = et_two.getText().toString();
                actTypeExt = et_three.getText().toString();
                couponName = add_ciopon_name.getText().toString();
                couponTitle = add_ciopon_title.getText().toString();
                couponTotal = add_ciopon_Number.getText().toString();
                userLimit = add_ciopon_limit.getText().toString();
                couponMoney = add_ciopon_facevalue.getText().toString();
                thresholdAmount = add_ciopon_threshold.getText().toString();
                getMinAmount = add_ciopon_min_amount.getText().toString();
                remark = add_ciopon_remarks.getText().toString();
                if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_time_toast));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(couponName)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_name_toast));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(couponTitle)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_title_toasts));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(couponTotal)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_Number_toasts));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(userLimit)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_limit_toasts));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(couponMoney)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_facevalue_toasts));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else if (TextUtils.isEmpty(thresholdAmount)) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_threshold_toasts));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // With actType 0, giftItems is rebuilt from giftJson before the request.
                    if(actType == 0){
                        syncGiftsJson(1);
                    }
                    // Every save goes through addCoupon, including for a coupon loaded by
                    // sourceType 1 or 2; the reply arrives in onRequestResult under
                    // CouponManager.ADD.
                    couponApi.addCoupon(couponType, couponName,couponTitle,couponTotal,userLimit,couponMoney,thresholdAmount,
                            startDate, endDate, usableRange, usableRangeIds, getMinAmount,voucherRange,voucherRangeIds,userRankIds,notFreeShipArea,remark);
                }
                break;
            case R.id.btn_discount_del:
                // The request is sent only after the confirm button. couponId comes from a detail
                // reply, so it is null on a form that never loaded one.
                confirmDialog = new ConfirmDialog(this, AppContext.getString(R.string.tip), AppContext.getString(R.string.tips_content_del2));
                confirmDialog.show();
                confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        couponApi.deleteCoupon(couponId);
                    }
                });
                break;
            case R.id.ll_add_ciopon_remarks:
                // Passes the current remark so the chooser can show it; the answer returns under
                // 1013.
                intent = new Intent(this, RemarkChooseActivity.class);
                intent.putExtra("remark", add_ciopon_remarks.getText().toString());
                startActivityForResult(intent, 1013);
                break;
            case R.id.tv_start_time:
                // DateActivity is started without a result. The code 110 matches the event type
                // that onEvent treats as the start date, and 111 matches the end date.
                intent = new Intent(AddCopyCouponActivity.this, DateActivity.class);
                intent.putExtra("date", startTimeView.getText().toString());
                intent.putExtra("code", 110);
                startActivity(intent);
                overridePendingTransition(R.anim.push_share_in, R.anim.push_buttom_out);
                break;
            case R.id.tv_end_time:
                intent = new Intent(AddCopyCouponActivity.this, DateActivity.class);
                intent.putExtra("date", endTimeView.getText().toString());
                intent.putExtra("code", 111);
                startActivity(intent);
                overridePendingTransition(R.anim.push_share_in, R.anim.push_buttom_out);
                break;

            default:
                break;
        }
    }

    /**
     * Order matters here. ButterKnife.bind must run before initViews, which attaches listeners to
     * bound fields such as ll_add_goods. couponApi, optionLabels and promotionType must also exist
     * before initViews, the dialogs and the detail load use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_coupon);
        ButterKnife.bind(this);
        StatusBarUtil.setStatusBarColor(this, true, AppContext.getColor(cn.itguy.zxingportrait.R.color.white));
        // Paired with unregister in onDestroy; without it, onEvent would never receive the picked
        // dates.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("TYPE", 0);
        promotionType = getIntent().getStringExtra("promotion_type");

        couponApi = new CouponManager(this);
        couponApi.addResponseListener(this);
        // The order here defines the dialog positions 0, 1 and 2 that both range dialogs switch
        // on.
        optionLabels.add(AppContext.getString(R.string.add_discount_all_goods));//全部商品
        optionLabels.add(AppContext.getString(R.string.add_discount_part_category));//部分分类
        optionLabels.add(AppContext.getString(R.string.add_discount_part_goods));//部分商品

        initViews();
        // Must follow initViews, which assigns deleteButton. The form fields are filled later,
        // when the DETAIL reply reaches onRequestResult.
        if (sourceType == 1 || sourceType == 2) {
            deleteButton.setVisibility(View.VISIBLE);
            sourceCouponId = intent.getIntExtra("coupon_id", 0);
            couponApi.loadCouponDetail(sourceCouponId);
        }
        // Sets row visibility for the promotion type; the DETAIL reply repeats this after filling
        // the form.
        applyPromotionVisibility(needsRefresh);

    }
    @Override
    protected void onDestroy() {
        // Unregistered before the superclass teardown, so no date event is delivered to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Receives picked dates: type 110 sets the start and type 111 sets the end. A new date is
     * compared with the other end only when that end is already set. When compareDate of start
     * against end returns 1, the date is refused with a toast and the view keeps its old text. For
     * example, a start picked while the end is empty is always accepted.
     */
    public void onEvent(MessageEvent event) {
        if(110 == event.getType()) {
            if (!TextUtils.isEmpty(endTimeView.getText().toString())) {
                if (DateUtil.compareDate(event.getName(), endTimeView.getText().toString()) == 1) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.wrong_sdate));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(200);
                    toast.show();
                } else {
                    startTimeView.setText(event.getName());
                }
            }else{
                startTimeView.setText(event.getName());
            }
        }else if(111 == event.getType()) {
            if (!TextUtils.isEmpty(startTimeView.getText().toString())) {
                if (DateUtil.compareDate(startTimeView.getText().toString(), event.getName()) == 1) {
                    MessageToast toast = new MessageToast(this, AppContext.getString(R.string.wrong_edate));
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(200);
                    toast.show();
                } else {
                    endTimeView.setText(event.getName());
                }
            }else{
                endTimeView.setText(event.getName());
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the same confirmation as the back arrow, so the
        // screen never closes directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes at once only when the start date, end date, discount name and rankId are all empty
     * and actType is -1. initViews sets actType to 0 through 4 for each of the five known
     * promotion types, so those screens always ask first. The message is the add text for
     * sourceType 0, the edit text for 1 and 2 (case 1 falls through), and empty otherwise.
     */
    private void confirmExit() {
        discountName = discountNameInput.getText().toString();
        startDate = startTimeView.getText().toString();
        endDate = endTimeView.getText().toString();
        userRankIds = rankId;
        if (TextUtils.isEmpty(startDate) && TextUtils.isEmpty(endDate) && TextUtils.isEmpty(discountName) && TextUtils.isEmpty(userRankIds) && actType == -1) {
            finish();
        } else {
            String msg = "";
            switch (sourceType) {
                case 0:
                    msg = AppContext.getString(R.string.add_discount_back_tips);//您确认要退出添加的优惠吗？
                    break;
                case 1:

                case 2:
                    msg = AppContext.getString(R.string.edit_discount_back_tips);//您确认要退出编辑的优惠吗
                    break;
            }
            confirmDialog = new ConfirmDialog(this, AppContext.getString(R.string.tip), msg);
            confirmDialog.show();
            confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    finish();
                }
            });

        }

    }



    /**
     * Maps promotionType to a title, an actType (all 0, freeship 1, shopping 2, member 3, register
     * 4) and a couponType equal to the same string. An unknown value leaves actType at -1 and
     * couponType null. It then looks up the unbound views and routes their clicks to onClick.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_view_text);

        rightView = (TextView) findViewById(R.id.top_right_tv);
        Logger.d("===add_type==="+promotionType);
        if(promotionType.equals("all")){//全场代金券
            rightView.setVisibility(View.GONE);
            titleView.setText(AppContext.getString(R.string.magic_cwhole_voucher_copy));
            
            actType = 0;
            couponType = "all";
        }else if(promotionType.equals("freeship")){//免运费代金券
            rightView.setVisibility(View.GONE);

            titleView.setText(AppContext.getString(R.string.magic_exempting_voucher_copy));
            actType = 1;
            couponType = "freeship";
        }else if(promotionType.equals("shopping")){//购物返券
            rightView.setVisibility(View.GONE);
            
            titleView.setText(AppContext.getString(R.string.magic_shopping_voucher_copy));
            
            actType = 2;
            couponType = "shopping";
        }else if(promotionType.equals("member")){//会员赠券
            rightView.setVisibility(View.GONE);
            
            titleView.setText(AppContext.getString(R.string.magic_vip_voucher_copy));
            actType = 3;
            couponType = "member";
        }else if(promotionType.equals("register")){//新注册送券
            rightView.setVisibility(View.GONE);
            titleView.setText(AppContext.getString(R.string.magic_register_voucher_copy));
            actType = 4;
            couponType = "register";
        }

        

        // The back arrow takes the same confirmExit path as the hardware back key.
        backButton = (ImageView) findViewById(R.id.top_view_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        discountNameInput = (EditText) findViewById(R.id.et_discount_name);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        levelView = (TextView) findViewById(R.id.tv_level);
        delTipsView = (TextView) findViewById(R.id.tv_del_tips);
        discountSettingView = (TextView) findViewById(R.id.tv_discount_setting);
        optionGoodsView = (TextView) findViewById(R.id.tv_option_goods);
        choiceRangeView = (TextView) findViewById(R.id.tv_choice_range);
        choiceNumView = (TextView) findViewById(R.id.tv_choice_num);

        // The delete tip is shown only for sourceType 2, while the delete button itself appears
        // for both 1 and 2 in onCreate.
        if (sourceType == 2) {
            delTipsView.setVisibility(View.VISIBLE);
        }
        levelLayout = (LinearLayout) findViewById(R.id.ll_level);
        discountSettingLayout = (LinearLayout) findViewById(R.id.ll_discount_setting);
        optionGoodsLayout = (LinearLayout) findViewById(R.id.ll_option_goods);
        rangeNumLayout = (LinearLayout) findViewById(R.id.ll_range_num);
        saveButton = (Button) findViewById(R.id.btn_discount_save);
        deleteButton = (Button) findViewById(R.id.btn_discount_del);

        // Registers this activity as the handler for every area that onClick switches on. A new
        // clickable area needs both a listener here and a case there.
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
     * Labels only actTypes 0, 1 and 2. Any other value, including 3 and 4 from initViews, leaves
     * the label text unchanged.
     */
    private void updateDiscountSettingLabel() {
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
     * Shows or hides the level, minimum-amount, voucher-range, member-tip and region rows for each
     * promotion type. freeship leaves the level and region rows at whatever the layout or an
     * earlier call set. An unknown type changes nothing.
     */
    private void applyPromotionVisibility(boolean visible) {
        if (promotionType.equals("all")) {
            ll_level_lin.setVisibility(View.GONE);
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
            ll_address_lin.setVisibility(View.GONE);
        } else if(promotionType.equals("freeship")){
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
        }else if(promotionType.equals("shopping")){
            ll_level_lin.setVisibility(View.VISIBLE);
            add_ciopon_min_amount_lin.setVisibility(View.VISIBLE);
            ll_option_goods_voucher_lin.setVisibility(View.VISIBLE);
            tv_tips_vip.setVisibility(View.VISIBLE);
            ll_address_lin.setVisibility(View.GONE);
        }else if(promotionType.equals("member")){
            ll_level_lin.setVisibility(View.VISIBLE);
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
            ll_address_lin.setVisibility(View.GONE);
        } else if(promotionType.equals("register")){
            ll_level_lin.setVisibility(View.GONE);
            add_ciopon_min_amount_lin.setVisibility(View.GONE);
            ll_option_goods_voucher_lin.setVisibility(View.GONE);
            tv_tips_vip.setVisibility(View.GONE);
            ll_address_lin.setVisibility(View.GONE);
        }
    }


    /**
     * Dispatches on the action name. On success, add, update and delete each show a toast, set
     * result 100 and finish. On failure they show the server's errorDesc and keep the screen open
     * so the user can retry.
     */
    @Override
    public void onRequestResult(String action, String errorDesc, ApiResult result) {
        if (action.equals(CouponManager.ADD)) {
            if (result.getStatus() == 1) {

                MessageToast toast = new MessageToast(this, AppContext.getString(R.string.add_discount_success));//添加优惠成功
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                setResult(100);
                finish();
            } else {
                MessageToast toast = new MessageToast(this, result.getErrorDesc());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (action.equals(CouponManager.UPDATE)) {
            if (result.getStatus() == 1) {

                MessageToast toast = new MessageToast(this, AppContext.getString(R.string.edit_discount_success));//修改优惠成功
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                setResult(100);
                finish();
            } else {
                MessageToast toast = new MessageToast(this, result.getErrorDesc());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (action.equals(CouponManager.DELETE)) {
            if (result.getStatus() == 1) {

                MessageToast toast = new MessageToast(this, AppContext.getString(R.string.del_discount_success));//删除优惠成功
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                setResult(100);
                finish();
            } else {
                MessageToast toast = new MessageToast(this, result.getErrorDesc());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }else if (action.equals(CouponManager.DETAIL)) {
            if (result.getStatus() == 1) {

                // Copies the detail into the same fields the form reads, so a later save or
                // confirmExit sees the loaded values.
                discountName = couponApi.detail.getAct_name();
                startDate = couponApi.detail.getStart_date();
                endDate = couponApi.detail.getEnd_date();
                minAmount = couponApi.detail.getMin_amount();
                maxAmount = couponApi.detail.getMax_amount();

                couponName = couponApi.detail.getCoupon_name();
                couponTitle = couponApi.detail.getCoupon_title();
                couponTotal = couponApi.detail.getCoupon_total();
                userLimit = couponApi.detail.getUser_limit();
                couponMoney = couponApi.detail.getCoupon_money();
                thresholdAmount = couponApi.detail.getRequest_min_amount();
                getMinAmount = couponApi.detail.getGet_min_amount();
                remark = couponApi.detail.getRemark();
                notFreeShipArea = couponApi.detail.getNot_freeship_area();
                couponId = couponApi.detail.getCoupon_id();

                //act_type
                if(!TextUtils.isEmpty(couponApi.detail.getAct_type())){
                    // Replaces the actType that initViews derived from promotionType. A
                    // non-numeric value throws NumberFormatException, and an empty one gives -1.
                    actType = Integer.parseInt(couponApi.detail.getAct_type());
                }else{
                    actType = -1;
                }
                actTypeExt = couponApi.detail.getAct_type_ext();
                // Both fields start as the raw usable range. Each matched branch rewrites
                // usableRangeIds, so a value other than "all", "bycategory" or "bygoods" keeps the
                // raw string in both fields and changes no row.
                usableRangeIds = couponApi.detail.getUsable_range();
                usableRange = couponApi.detail.getUsable_range();

                if(usableRange.equals("all")){
                    usableRangeTypeValue = 0;
                    usableRangeIds = "";
                    rangeNumLayout.setVisibility(View.GONE);
                    optionGoodsView.setText(R.string.add_discount_all_goods);
                }else if(usableRange.equals("bycategory")){
                    usableRangeTypeValue = 1;
                    categoryList.clear();
                    // The list is taken from couponApi.categories rather than parsed from JSON, so
                    // categoryJson is not updated here.
                    categoryList.addAll(couponApi.categories);
                    choiceRangeView.setText(AppContext.getString(R.string.selected_category));//已选分类
                    optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));//重新选择优惠范围
                    String selectStr = AppContext.getString(R.string.selected_some_category).replaceFirst("%s", categoryList.size() + "");//选中了%s个分类
                    choiceNumView.setText(selectStr);
                    // Joined as in onActivityResult: for example, categories 4 and 7 give "4,7".
                    StringBuffer sb_cat_id = new StringBuffer();

                    for(int i =0; i <categoryList.size();i++){
                        sb_cat_id.append("," + categoryList.get(i).getCat_id());
                    }
                    if (!TextUtils.isEmpty(sb_cat_id.toString())) {
                        sb_cat_id.deleteCharAt(0);
                    }
                    usableRangeIds = sb_cat_id.toString();
                    rangeNumLayout.setVisibility(View.VISIBLE);
                }else if(usableRange.equals("bygoods")){
                    usableRangeTypeValue = 3;
                    goodsList.clear();
                    // Filled from couponApi.goods; goodsJson stays as it was until the viewer
                    // serializes goodsList.
                    goodsList.addAll(couponApi.goods);
                    choiceRangeView.setText(AppContext.getString(R.string.selected_goods));
                    optionGoodsView.setText(AppContext.getString(R.string.reset_discount_range));//重新选择优惠范围
                    String selectStr = AppContext.getString(R.string.selected_some_goods).replaceFirst("%s", goodsList.size() + "");//选中了%s件商品
                    choiceNumView.setText(selectStr);

                    StringBuffer sb_goods_id = new StringBuffer();

                    for(int i =0; i <goodsList.size();i++){
                        sb_goods_id.append("," + goodsList.get(i).getId());
                    }
                    if (!TextUtils.isEmpty(sb_goods_id.toString())) {
                        sb_goods_id.deleteCharAt(0);
                    }
                    usableRangeIds = sb_goods_id.toString();
                    rangeNumLayout.setVisibility(View.VISIBLE);
                }

                // Same handling as the usable range, using the detail's get_range and the
                // voucher-side views and lists.
                voucherRange = couponApi.detail.getGet_range();

                if(voucherRange.equals("all")){
                    voucherRangeTypeValue = 0;
                    voucherRangeIds = "";
                    ll_range_num_voucher.setVisibility(View.GONE);
                    tv_option_goods_voucher.setText(R.string.add_discount_all_goods);
                }else if(voucherRange.equals("bycategory")){
                    voucherRangeTypeValue = 1;
                    voucherCategoryList.clear();
                    // Fills voucherCategoryList from couponApi.voucherCategories, again without
                    // touching categoryJson.
                    voucherCategoryList.addAll(couponApi.voucherCategories);
                    tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_category));//已选分类
                    tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));//重新选择优惠范围
                    String selectStr = AppContext.getString(R.string.selected_some_category).replaceFirst("%s", voucherCategoryList.size() + "");//选中了%s个分类
                    tv_choice_num_voucher.setText(selectStr);
                    StringBuffer sb_cat_id = new StringBuffer();

                    for(int i =0; i <voucherCategoryList.size();i++){
                        sb_cat_id.append("," + voucherCategoryList.get(i).getCat_id());
                    }
                    if (!TextUtils.isEmpty(sb_cat_id.toString())) {
                        sb_cat_id.deleteCharAt(0);
                    }
                    voucherRangeIds = sb_cat_id.toString();
                    ll_range_num_voucher.setVisibility(View.VISIBLE);
                }else if(voucherRange.equals("bygoods")){
                    voucherRangeTypeValue = 3;
                    Logger.d("===get_range==3="+couponApi.voucherGoods.size());
                    voucherGoodsList.clear();
                    // Fills voucherGoodsList from couponApi.voucherGoods before the ids are
                    // joined.
                    voucherGoodsList.addAll(couponApi.voucherGoods);
                    tv_choice_range_voucher.setText(AppContext.getString(R.string.selected_goods));
                    tv_option_goods_voucher.setText(AppContext.getString(R.string.reset_discount_range));//重新选择优惠范围
                    String selectStr = AppContext.getString(R.string.selected_some_goods).replaceFirst("%s", voucherGoodsList.size() + "");//选中了%s件商品
                    tv_choice_num_voucher.setText(selectStr);

                    StringBuffer sb_goods_id = new StringBuffer();

                    for(int i =0; i <voucherGoodsList.size();i++){
                        sb_goods_id.append("," + voucherGoodsList.get(i).getId());
                    }
                    if (!TextUtils.isEmpty(sb_goods_id.toString())) {
                        sb_goods_id.deleteCharAt(0);
                    }
                    voucherRangeIds = sb_goods_id.toString();
                    ll_range_num_voucher.setVisibility(View.VISIBLE);
                }

                Logger.d("===user_rank_list==3="+couponApi.detail.getUser_rank_list().size());

                // Collects the names and ids of ranks whose is_checked is "1". For example,
                // checked ranks named A and B with ids 2 and 5 give "A,B" and "2,5". The leading
                // commas are trimmed only when both buffers are non-empty, and no checked rank
                // leaves both as "".
                ArrayList<USERRANK> rank_list = couponApi.detail.getUser_rank_list();
                StringBuffer sb = new StringBuffer();
                StringBuffer sb_rank_id = new StringBuffer();
                for(int i =0; i<rank_list.size();i++){

                    if(rank_list.get(i).getIs_checked().equals("1")){

                        sb.append(","+rank_list.get(i).getRank_name());

                        sb_rank_id.append(","+rank_list.get(i).getRank_id());
                    }

                }


                if(!TextUtils.isEmpty(sb.toString())&&!TextUtils.isEmpty(sb_rank_id.toString())){
                    sb.deleteCharAt(0);
                    sb_rank_id.deleteCharAt(0);
                }
                rankId = sb_rank_id.toString();

                // Runs after actType is parsed, so the label matches the loaded setting.
                updateDiscountSettingLabel();

                if(actType == 0){
                    // giftItems now refers to the detail's list, and mode 0 serializes it into
                    // giftJson. An empty list leaves giftJson as it was.
                    giftItems = couponApi.detail.getGift_items();
                    giftNum = giftItems.size();
                    syncGiftsJson(0);

                }


                discountNameInput.setText(discountName);
                // Moves the cursor to the end of the name. discountName must be non-null here,
                // unlike couponName, which is checked before its setSelection.
                discountNameInput.setSelection(discountName.length());
                startTimeView.setText(startDate);
                endTimeView.setText(endDate);
                // Shows the joined rank names, while rankId keeps the matching ids for save.
                levelView.setText(sb);

                add_ciopon_name.setText(couponName);

                if(!TextUtils.isEmpty(couponName)){
                    add_ciopon_name.setSelection(couponName.length());
                }
                add_ciopon_title.setText(couponTitle);
                add_ciopon_Number.setText(couponTotal);
                add_ciopon_limit.setText(userLimit);
                add_ciopon_facevalue.setText(couponMoney);
                add_ciopon_threshold.setText(thresholdAmount);
                add_ciopon_min_amount.setText(getMinAmount);
                add_ciopon_remarks.setText(remark);

                // Appends to whatever notFreeShipList already held; the label counts the combined
                // size.
                notFreeShipList.addAll(couponApi.detail.getNot_freeship_list());
                Logger.d("===freeship_list=0="+notFreeShipList.size());
                String selectStr = AppContext.getString(R.string.selected_some_regions).replaceFirst("%s", notFreeShipList.size() + "");//选中了%s个地区
                tv_address.setText(selectStr);//不包邮地区列表
                // Reapplies row visibility once the form is filled.
                applyPromotionVisibility(needsRefresh);
            } else {
                MessageToast toast = new MessageToast(this, result.getErrorDesc());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // A failed detail load shows the error and closes the screen, since the form
                // cannot be filled.
                finish();
            }

        }
    }


}
