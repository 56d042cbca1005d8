/*
 * Requests goods pages and the category list through BaseModel and keeps the answers in public
 * fields, which the listeners read once they are told of the result. The page number lives in the
 * caller's Pagination: getGoodsList sets it to 1 and getGoodsListMore adds one, so the same
 * Pagination object must be passed to both. goodsParams records that page, and onData uses it to
 * decide whether to replace goodsList or extend it.
 */
package core.app.api.model;

import android.content.Context;

import com.telnotix.hamster.model.CATEGORY;
import com.telnotix.hamster.model.GOODS;
import com.telnotix.hamster.model.Paginated;
import com.telnotix.hamster.model.Pagination;
import com.telnotix.hamster.model.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

import core.common.data.api.BaseModel;

/**
 * The shop's goods ("admin/goods/list", page by page) and goods categories
 * ("admin/goods/category/list").
 */
public class GoodsModel extends BaseModel {

    public static final String GOODS_LIST = "admin/goods/list";
    public static final String CATEGORY_LIST = "admin/goods/category/list";

    public ArrayList<GOODS> goodsList = new ArrayList<>();
    public ArrayList<CATEGORY> categories = new ArrayList<>();
    public Paginated paginated = new Paginated();
    /** The page the last goods request asked for: the first page replaces the list, others add. */
    private int requestedPage = 1;

    public GoodsModel(Context context) {
        super(context);
    }

    /**
     * Loads the first page of the goods matching the category, brand and keywords, in the given
     * sort order; onSale 1 asks for goods on sale only.
     */
    public void getGoodsList(Session session, String categoryId, String brandId, String sortBy, String keywords,
                             int onSale, Pagination pagination, boolean refresh, boolean showLoading) {
        // Writes into the caller's object, so later getGoodsListMore calls count on from page 1.
        pagination.page = 1;
        post(GOODS_LIST, goodsParams(categoryId, brandId, sortBy, keywords, onSale, pagination));
    }

    /** Loads the page after the last one loaded and appends it to goodsList. */
    public void getGoodsListMore(Session session, String categoryId, String brandId, String sortBy, String keywords,
                                 int onSale, Pagination pagination, boolean showLoading) {
        // Example: after pages 1 and 2 have been requested, this sends page 3, and its answer is
        // appended to the list.
        pagination.page++;
        post(GOODS_LIST, goodsParams(categoryId, brandId, sortBy, keywords, onSale, pagination));
    }

    public void getCategories() {
        post(CATEGORY_LIST, params());
    }

    private Map<String, String> goodsParams(String categoryId, String brandId, String sortBy, String keywords,
                                            int onSale, Pagination pagination) {
        Map<String, String> params = params();
        // Null filters are sent as empty strings, because post turns null values into "".
        params.put("cat_id", categoryId);
        params.put("brand_id", brandId);
        params.put("sort_by", sortBy);
        params.put("keywords", keywords);
        params.put("is_on_sale", String.valueOf(onSale));
        // Recorded when the request is built, so onData goes by the latest request sent, not by
        // anything in the answer itself.
        requestedPage = pagination.page;
        params.put("page", String.valueOf(pagination.page));
        params.put("count", String.valueOf(pagination.count));
        return params;
    }

    @Override
    protected void onData(String action, JSONObject answer) throws JSONException {
        JSONArray data = answer.optJSONArray("data");
        if (GOODS_LIST.equals(action)) {
            // Replaced on every goods answer, appended pages included, so it always describes the
            // latest page received.
            paginated = Paginated.fromJson(answer.optJSONObject("paginated"));
            if (requestedPage <= 1) {
                goodsList.clear();
            }
            // A missing "data" array adds nothing; on page 1 the list has still been cleared.
            for (int i = 0; data != null && i < data.length(); i++) {
                goodsList.add(GOODS.fromJson(data.getJSONObject(i)));
            }
        } else if (CATEGORY_LIST.equals(action)) {
            // Each category answer replaces the whole list.
            categories.clear();
            for (int i = 0; data != null && i < data.length(); i++) {
                categories.add(CATEGORY.fromJson(data.getJSONObject(i)));
            }
        }
    }
}
