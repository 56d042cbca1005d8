/*
 * Lets the user pick goods from a searchable, paged list and passes the choice on. GoodsModel
 * fetches the list and replies through onRequestResult; each successful goods-list reply copies
 * the model's list into goodsList, carries check state and price over from the previous list by
 * id, and recounts checkedCount, which item taps then adjust and updateCheckedInfo displays. The
 * add button turns the checked goods into JSON for SelectGiftsActivity (request 101), and a tap on
 * the search box animates it before opening SearchActivity (request 100). A result of 100 from the
 * selection screen is handed on to this screen's caller and ends it; a result of 99 makes back ask
 * for confirmation.
 */
package com.telnotix.hamster.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.common.data.api.ApiCallback;
import core.app.api.model.GoodsModel;

import com.telnotix.component.view.ConfirmDialog;
import com.telnotix.component.view.XListView;
import com.telnotix.hamster.adapter.GiftGoodsAdapter;
import com.telnotix.hamster.model.ApiResult;
import com.telnotix.hamster.model.GOODS;
import com.telnotix.hamster.model.GiftItem;
import com.telnotix.hamster.model.Paginated;
import com.telnotix.util.StatusBarUtil;
import com.ecmoban.android.shopkeeper.coopyph.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftChooseActivity extends BaseActivity implements ApiCallback, android.view.View.OnClickListener, XListView.XListViewListener {

    private TextView titleText;
    private ImageView backImage;
    private FrameLayout emptyLayout,notEmptyLayout;
    private XListView listView;
    private GiftGoodsAdapter goodsAdapter;

    /**
     * Refilled in place by syncCheckedGoods and never reassigned; this is the list handed to
     * goodsAdapter.
     */
    private ArrayList<GOODS> goodsList = new ArrayList<>();
    /**
     * Snapshot of goodsList taken before each refill, used only to carry selections across
     * reloads.
     */
    private ArrayList<GOODS> previousGoods = new ArrayList<>();

    /**
     * Created once in onCreate with this activity as its response listener; its goodsList and
     * paginated fields are read after each reply.
     */
    private GoodsModel presenter;
    private Paginated listData;
    private ImageView checkImage;
    private TextView chooseNumText;
    private Button addChoiceButton;

    private LinearLayout searchLayout;
    private View searchBottomView,searchBgView;
    private LinearLayout searchLayoutIn,searchTopView;
    private FrameLayout searchEntryLayout;
    private TextView searchText;
    /**
     * Current search text; the empty string means no filter, and every reload and load-more sends
     * it.
     */
    private String keywords;
    private ConfirmDialog backDialog;

    private ArrayList<GiftItem> selectedGifts = new ArrayList<>();
    /**
     * Set only when SelectGiftsActivity returns 99; after that both the back key and the back
     * arrow show the confirm dialog.
     */
    private boolean backConfirmNeeded;
    /**
     * Count of checked items in goodsList: rebuilt from zero in syncCheckedGoods and moved up or
     * down by one on each item tap.
     */
    private long checkedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gift_choose);

        StatusBarUtil.setStatusBarColor(this,true,AppContext.getColor(cn.itguy.zxingportrait.R.color.white));

        keywords = "";

        if (presenter == null) {
            presenter = new GoodsModel(this);
            presenter.addResponseListener(this);
        }

        initViews();
        // First load with the empty keyword; the reply is handled in onRequestResult, which fills
        // the list.
        presenter.getGoodsList(session, "", "", "", keywords, 0, pagination, true, true);
    }

    /**
     * Judged from the model's list, not goodsList, so an empty reply hides the list but leaves
     * goodsList and checkedCount as they were; only a non-empty reply is merged.
     */
    private void updateEmptyState() {
        if(presenter.goodsList.size() == 0){
            emptyLayout.setVisibility(View.VISIBLE);
            notEmptyLayout.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            notEmptyLayout.setVisibility(View.VISIBLE);
            syncCheckedGoods();
        }
    }

    /**
     * Example: the old list has id 7 checked and id 9 with price "5" unchecked; after a reload,
     * the new id 7 is checked and counted and the new id 9 gets price "5", while any old item
     * missing from the reply is dropped with its selection, leaving checkedCount at 1.
     */
    private void syncCheckedGoods() {
        previousGoods.clear();
        previousGoods.addAll(goodsList);

        goodsList.clear();
        goodsList.addAll(presenter.goodsList);

        checkedCount = 0;

        for (int i = 0; i < previousGoods.size(); i++) {
            // Only items the user checked or priced are carried over, so untouched items skip the
            // inner scan.
            if(previousGoods.get(i).isChecked() || !TextUtils.isEmpty(previousGoods.get(i).getPrice()))
            {
                for (int j = 0; j < goodsList.size(); j++) {
                    // Ids are compared with equals; if the new list holds an id twice, each copy
                    // gets the old state and each checked copy is counted.
                    if(goodsList.get(j).getId().equals(previousGoods.get(i).getId()))
                    {
                        goodsList.get(j).setChecked(previousGoods.get(i).isChecked());
                        goodsList.get(j).setPrice(previousGoods.get(i).getPrice());

                        if(goodsList.get(j).isChecked())
                        {
                            checkedCount++;
                        }
                    }
                }
            }
        }

        updateCheckedInfo();
    }

    private void initViews() {
        // Sets up the title bar, list, bottom bar and search box, and wires the back arrow, add
        // button, search entry and item taps.
        titleText = (TextView) findViewById(R.id.top_view_text);
        titleText.setText(AppContext.getText(R.string.gift_list));
        backImage = (ImageView) findViewById(R.id.top_view_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if(backConfirmNeeded){
                    showBackDialog();
                } else{
                    finish();
                }
            }
        });

        emptyLayout = (FrameLayout) findViewById(R.id.fl_null);
        notEmptyLayout = (FrameLayout) findViewById(R.id.fl_notnull);
        listView = (XListView) findViewById(R.id.lv_gift_choose);
        checkImage = (ImageView) findViewById(R.id.iv_gifts_check);
        chooseNumText = (TextView) findViewById(R.id.tv_choose_num);
        addChoiceButton = (Button) findViewById(R.id.btn_add_choice);
        addChoiceButton.setOnClickListener(this);

        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        searchBgView = findViewById(R.id.fragment_gifts_searchlayout_bg);
        searchText = (TextView) findViewById(R.id.tv_gifts_search);
        searchLayoutIn = (LinearLayout) findViewById(R.id.fragment_gifts_searchlayout_in);
        searchTopView=(LinearLayout) findViewById(R.id.gifts_search_topview);
        searchBottomView=findViewById(R.id.search_bottom);
        searchEntryLayout = (FrameLayout) findViewById(R.id.fragment_gifts_searchlayout);

        searchEntryLayout.setOnClickListener(this);

        goodsAdapter = new GiftGoodsAdapter(goodsList, this);
        listView.setAdapter(goodsAdapter);

        goodsAdapter.setOnItemClickListener(new GiftGoodsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Toggles the tapped item and keeps checkedCount in step before refreshing the
                // bottom bar and the list.
                if(goodsAdapter.list.get(position).isChecked())
                {
                    goodsAdapter.list.get(position).setChecked(false);
                    checkedCount--;
                }else{
                    goodsAdapter.list.get(position).setChecked(true);
                    checkedCount++;
                }

                updateCheckedInfo();

                goodsAdapter.notifyDataSetChanged();
            }
        });

        // Load-more starts off and is turned on in onRequestResult only when a reply reports more;
        // pull-to-refresh reloads with the current keywords.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this, 0);
        listView.setRefreshTime();
    }

    /**
     * 更新已选择商品信息
     */
    private void updateCheckedInfo() {
        chooseNumText.setText(com.telnotix.util.FormatUtil.format(AppContext.getString(R.string.selected_some_goods), checkedCount));
        // The add button is enabled only while at least one item is checked.
        if(checkedCount > 0){
            checkImage.setImageResource(R.drawable.goods_cb_checked);
            addChoiceButton.setEnabled(true);
        }else{
            checkImage.setImageResource(R.drawable.goods_cb_unchecked);
            addChoiceButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_choice:
                //跳转到已选择礼品页面
                if(goodsList.size() > 0){
                    JSONObject jsonObj = new JSONObject();

                    try{
                        JSONArray array = new JSONArray();

                        for (int i = 0; i < goodsList.size(); i++) {
                            GOODS goods = goodsList.get(i);

                            if(goods.isChecked()){
                                String goodsPrice = goods.getGift_price();
                                String goodsPriceNormal = goods.getShop_price();
                                if(TextUtils.isEmpty(goodsPrice)) {
                                    goodsPrice = goods.getShop_price();
                                }else{
                                    goodsPrice = "¥ " + goods.getGift_price();
                                }

                                GiftItem giftItem = new GiftItem(goods.getId(),goods.getName(),goodsPrice,goodsPriceNormal,goods.getImg().getThumb());

                                array.put(giftItem.toJson());
                            }

                        }

                        jsonObj.put("gift",array);
                    }catch(JSONException e){

                    }

                    Intent intent = new Intent(GiftChooseActivity.this, SelectGiftsActivity.class);
                    intent.putExtra("gift", jsonObj.toString());
                    // Request code 101 is matched in onActivityResult.
                    startActivityForResult(intent, 101);
                }
                break;

            case R.id.fragment_gifts_searchlayout:
                // Three 300 ms animations run together: the search row slides up by the top view's
                // height, the background shrinks to 85% of its width, and the inner row moves
                // left; fillAfter holds them at their end until onActivityResult plays them in
                // reverse.
                searchBottomView.setVisibility(View.GONE);
                //搜索框在前面已经初始化
                // Position at the top of the searchlayout
                TranslateAnimation transAnimationTop = new TranslateAnimation(
                        0, // fromXDelta
                        0, // toXDelta
                        0, // fromYDelta
                        -searchTopView.getHeight()); // toYDelta

                ScaleAnimation scaleAnimation =new ScaleAnimation(1.0f,0.85f,1.0f,1.0f);

                int width = getWindowManager().getDefaultDisplay().getWidth();
                int padding_10 = (int) getResources().getDimension(R.dimen.dim10);

                // Moves the inner search row left. For example, width 1080, padding 10 and inner
                // width 400 give -540 + 20 + 200 = -320 px.
                TranslateAnimation transAnimationLeft = new TranslateAnimation(
                        0, // fromXDelta
                        -width / 2 + padding_10 * 2 + searchLayoutIn.getWidth() / 2, // toXDelta
                        0, // fromYDelta
                        0);

                //设置动画响应时间
                transAnimationTop.setDuration(300);
                scaleAnimation.setDuration(300);
                transAnimationLeft.setDuration(300);
                //设置动画平滑的过渡
                transAnimationTop.setFillAfter(true);
                scaleAnimation.setFillAfter(true);
                transAnimationLeft.setFillAfter(true);
                //设置监听
                transAnimationTop.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation arg0) {

                    }

                    public void onAnimationRepeat(Animation arg0) {

                    }

                    // SearchActivity opens only once the slide-up ends, with the text now in the
                    // box as its starting keywords and request code 100.
                    public void onAnimationEnd(Animation arg0) {
                        Intent intent = new Intent(GiftChooseActivity.this, SearchActivity.class);
                        intent.putExtra("type", "gifts");
                        keywords = searchText.getText().toString();
                        intent.putExtra("KEYWORDS", keywords);
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
                    }
                });

                searchLayout.startAnimation(transAnimationTop);
                searchBgView.startAnimation(scaleAnimation);
                searchLayoutIn.startAnimation(transAnimationLeft);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) { //搜索主页返回

            // Plays the open animation in reverse and shows the bottom view again on any return
            // from search, whether or not new keywords came back.
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int padding_10 = (int) getResources().getDimension(R.dimen.dim10);
            // Position at the top of the searchlayout
            TranslateAnimation transAnimationTop = new TranslateAnimation(
                    0, // fromXDelta
                    0, // toXDelta
                    -searchTopView.getHeight(), // fromYDelta
                    0); // toYDelta
            ScaleAnimation scaleAnimation =new ScaleAnimation(0.85f,1.0f,1.0f,1.0f);

            TranslateAnimation transAnimationLeft = new TranslateAnimation(
                    -width / 2 + padding_10 * 2 + searchLayoutIn.getWidth() / 2, // fromXDelta
                    0, // toXDelta
                    0, // fromYDelta
                    0);

            //设置动画响应时间
            transAnimationTop.setDuration(300);
            scaleAnimation.setDuration(300);
            transAnimationLeft.setDuration(300);
            //设置动画平滑的过渡
            transAnimationTop.setFillAfter(true);
            scaleAnimation.setFillAfter(true);
            transAnimationLeft.setFillAfter(true);

            searchLayout.startAnimation(transAnimationTop);
            searchBgView.startAnimation(scaleAnimation);
            searchLayoutIn.startAnimation(transAnimationLeft);
            searchBottomView.setVisibility(View.VISIBLE);
            //进行搜索
            if (resultCode == 100) {
                // Result 100 carries new keywords; the box shows them and the list reloads with
                // them.
                keywords = data.getStringExtra("KEYWORDS");
                searchText.setText(keywords);
                presenter.getGoodsList(session, "", "", "", keywords, 0, pagination, true, true);
            }
        } else if(requestCode == 101){
            if(resultCode == 100){
                // The gift JSON and count go back unchanged to this screen's caller under the same
                // result code 100.
                String giftInfo = data.getStringExtra("gift");
                int giftNum = data.getIntExtra("giftnum",0);

                Intent intent = new Intent();
                intent.putExtra("gift",giftInfo);
                intent.putExtra("giftnum",giftNum);
                setResult(100, intent);
                finish();

            }else if(resultCode == 99){
                // From now on, leaving this screen asks for confirmation first.
                backConfirmNeeded = true;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if(backConfirmNeeded){
                showBackDialog();
            } else{
                finish();
            }
        }
        // Returning true consumes every key, not just back, so other keys get no default handling
        // here.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 显示确认返回的弹窗
     */
    private void showBackDialog(){
        // Builds a new dialog on each call; confirm dismisses it and finishes the screen, cancel
        // only dismisses it.
        backDialog = new ConfirmDialog(this,AppContext.getString(R.string.tip),AppContext.getString(R.string.tips_content_back));
        backDialog.show();
        backDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        backDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onPullRefresh(int id) {
        // Reloads with the current keywords; selections survive through syncCheckedGoods.
        presenter.getGoodsList(session, "", "", "", keywords, 0, pagination, true, true);
    }

    @Override
    public void onPullLoadMore(int id) {
        // Fetches the next page with the same keywords; pull-up is enabled only after a reply that
        // reported more.
        presenter.getGoodsListMore(session, "", "", "", keywords, 0, pagination, true);
    }

    @Override
    public void onRequestResult(String url,String errorDesc, ApiResult data) {
        //商品列表接口
        if (url.equals(GoodsModel.GOODS_LIST) && data.getStatus() == 1) {
            updateEmptyState();

            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime();
            listData = presenter.paginated;

            // A "more" value of 0 ends paging; any other value allows another pull-up.
            if(listData.getMore() == 0){
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }

            goodsAdapter.notifyDataSetChanged();
        }
    }
}
