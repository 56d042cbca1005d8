/*
 * Binds the activity's annotated view fields to views found in a source by resource id, and
 * returns an unbinder that sets those fields back to null. bind creates the unbinder first, then
 * for each field looks the view up with findRequiredView and casts it to the field's declared type
 * with castView. Both calls get a description naming the field, which the library uses in its
 * error text. The unbinder keeps the target only until unbind runs once; a second unbind throws
 * because the reference has already been cleared.
 */
package com.telnotix.hamster.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ecmoban.android.shopkeeper.coopyph.R;

/**
 * T is any subclass of the activity, so one binder serves the activity and its subclasses. Every
 * field assigned below has no access modifier in the activity, so it is reachable from this class
 * in the same package.
 */
public class AddCouponActivity$$ViewBinder<T extends com.telnotix.hamster.activity.AddCouponActivity> implements ViewBinder<T> {
  /**
   * A separate factory hook, so a subclass of this binder can return its own unbinder type. bind
   * calls it before any view lookup.
   */
  protected AddCouponActivity$$ViewBinder.ViewUnbinder<T> createUnbinder(T target) {
    return new AddCouponActivity$$ViewBinder.ViewUnbinder<T>(target);
  }

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before the lookups. If a required view is missing, findRequiredView
    // throws, bind stops at that field, and this unbinder is never returned to the caller.
    AddCouponActivity$$ViewBinder.ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each pair of lines follows the same pattern. It finds the view by id, then casts it to the
    // declared field type. The quoted string names the field, so a missing or wrongly typed view
    // is reported under that name.
    view = finder.findRequiredView(source, R.id.et_one, "field 'et_one'");
    target.et_one = finder.castView(view, R.id.et_one, "field 'et_one'");
    view = finder.findRequiredView(source, R.id.et_two, "field 'et_two'");
    target.et_two = finder.castView(view, R.id.et_two, "field 'et_two'");
    view = finder.findRequiredView(source, R.id.et_three, "field 'et_three'");
    target.et_three = finder.castView(view, R.id.et_three, "field 'et_three'");
    view = finder.findRequiredView(source, R.id.tv_three, "field 'tv_three'");
    target.tv_three = finder.castView(view, R.id.tv_three, "field 'tv_three'");
    view = finder.findRequiredView(source, R.id.tv_tips_two, "field 'tv_tips_two'");
    target.tv_tips_two = finder.castView(view, R.id.tv_tips_two, "field 'tv_tips_two'");
    view = finder.findRequiredView(source, R.id.ll_gift_area, "field 'll_gift_area'");
    target.ll_gift_area = finder.castView(view, R.id.ll_gift_area, "field 'll_gift_area'");
    view = finder.findRequiredView(source, R.id.ll_goods_num, "field 'll_goods_num'");
    target.ll_goods_num = finder.castView(view, R.id.ll_goods_num, "field 'll_goods_num'");
    view = finder.findRequiredView(source, R.id.tv_goods_num, "field 'tv_goods_num'");
    target.tv_goods_num = finder.castView(view, R.id.tv_goods_num, "field 'tv_goods_num'");
    view = finder.findRequiredView(source, R.id.tv_have_choose, "field 'tv_have_choose'");
    target.tv_have_choose = finder.castView(view, R.id.tv_have_choose, "field 'tv_have_choose'");
    view = finder.findRequiredView(source, R.id.ll_add_goods, "field 'll_add_goods'");
    target.ll_add_goods = finder.castView(view, R.id.ll_add_goods, "field 'll_add_goods'");
    // The ids and field names here keep the spelling used in the activity and the layout. Renaming
    // one side without the other breaks the build or the lookup.
    view = finder.findRequiredView(source, R.id.add_ciopon_name, "field 'add_ciopon_name'");
    target.add_ciopon_name = finder.castView(view, R.id.add_ciopon_name, "field 'add_ciopon_name'");
    view = finder.findRequiredView(source, R.id.add_ciopon_title, "field 'add_ciopon_title'");
    target.add_ciopon_title = finder.castView(view, R.id.add_ciopon_title, "field 'add_ciopon_title'");
    view = finder.findRequiredView(source, R.id.add_ciopon_Number, "field 'add_ciopon_Number'");
    target.add_ciopon_Number = finder.castView(view, R.id.add_ciopon_Number, "field 'add_ciopon_Number'");
    view = finder.findRequiredView(source, R.id.add_ciopon_limit, "field 'add_ciopon_limit'");
    target.add_ciopon_limit = finder.castView(view, R.id.add_ciopon_limit, "field 'add_ciopon_limit'");
    view = finder.findRequiredView(source, R.id.add_ciopon_facevalue, "field 'add_ciopon_facevalue'");
    target.add_ciopon_facevalue = finder.castView(view, R.id.add_ciopon_facevalue, "field 'add_ciopon_facevalue'");
    view = finder.findRequiredView(source, R.id.add_ciopon_threshold, "field 'add_ciopon_threshold'");
    target.add_ciopon_threshold = finder.castView(view, R.id.add_ciopon_threshold, "field 'add_ciopon_threshold'");
    view = finder.findRequiredView(source, R.id.add_ciopon_min_amount, "field 'add_ciopon_min_amount'");
    target.add_ciopon_min_amount = finder.castView(view, R.id.add_ciopon_min_amount, "field 'add_ciopon_min_amount'");
    view = finder.findRequiredView(source, R.id.ll_add_ciopon_remarks, "field 'll_add_ciopon_remarks'");
    target.ll_add_ciopon_remarks = finder.castView(view, R.id.ll_add_ciopon_remarks, "field 'll_add_ciopon_remarks'");
    view = finder.findRequiredView(source, R.id.add_ciopon_remarks, "field 'add_ciopon_remarks'");
    target.add_ciopon_remarks = finder.castView(view, R.id.add_ciopon_remarks, "field 'add_ciopon_remarks'");
    view = finder.findRequiredView(source, R.id.ll_option_goods_voucher, "field 'll_option_goods_voucher'");
    target.ll_option_goods_voucher = finder.castView(view, R.id.ll_option_goods_voucher, "field 'll_option_goods_voucher'");
    view = finder.findRequiredView(source, R.id.tv_option_goods_voucher, "field 'tv_option_goods_voucher'");
    target.tv_option_goods_voucher = finder.castView(view, R.id.tv_option_goods_voucher, "field 'tv_option_goods_voucher'");
    view = finder.findRequiredView(source, R.id.tv_choice_num_voucher, "field 'tv_choice_num_voucher'");
    target.tv_choice_num_voucher = finder.castView(view, R.id.tv_choice_num_voucher, "field 'tv_choice_num_voucher'");
    view = finder.findRequiredView(source, R.id.ll_range_num_voucher, "field 'll_range_num_voucher'");
    target.ll_range_num_voucher = finder.castView(view, R.id.ll_range_num_voucher, "field 'll_range_num_voucher'");
    view = finder.findRequiredView(source, R.id.tv_choice_range_voucher, "field 'tv_choice_range_voucher'");
    target.tv_choice_range_voucher = finder.castView(view, R.id.tv_choice_range_voucher, "field 'tv_choice_range_voucher'");
    view = finder.findRequiredView(source, R.id.ll_level_lin, "field 'll_level_lin'");
    target.ll_level_lin = finder.castView(view, R.id.ll_level_lin, "field 'll_level_lin'");
    view = finder.findRequiredView(source, R.id.add_ciopon_min_amount_lin, "field 'add_ciopon_min_amount_lin'");
    target.add_ciopon_min_amount_lin = finder.castView(view, R.id.add_ciopon_min_amount_lin, "field 'add_ciopon_min_amount_lin'");
    view = finder.findRequiredView(source, R.id.ll_option_goods_voucher_lin, "field 'll_option_goods_voucher_lin'");
    target.ll_option_goods_voucher_lin = finder.castView(view, R.id.ll_option_goods_voucher_lin, "field 'll_option_goods_voucher_lin'");
    view = finder.findRequiredView(source, R.id.tv_tips_vip, "field 'tv_tips_vip'");
    target.tv_tips_vip = finder.castView(view, R.id.tv_tips_vip, "field 'tv_tips_vip'");
    view = finder.findRequiredView(source, R.id.ll_address_lin, "field 'll_address_lin'");
    target.ll_address_lin = finder.castView(view, R.id.ll_address_lin, "field 'll_address_lin'");
    // Here the id differs from the field name: the field tv_address is bound from the id
    // tv_address_w. The description quotes the field name, not the id.
    view = finder.findRequiredView(source, R.id.tv_address_w, "field 'tv_address'");
    target.tv_address = finder.castView(view, R.id.tv_address_w, "field 'tv_address'");
    return unbinder;
  }

  /**
   * Holds the bound target until unbind. After unbind the reference is null, and that null is how
   * a repeated unbind is detected.
   */
  protected static class ViewUnbinder<T extends com.telnotix.hamster.activity.AddCouponActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulls every field that bind assigned, in the same order, so the activity no longer refers to
     * its views. A field added to bind needs a matching line here, or it keeps its view after
     * unbind.
     */
    protected void releaseViews(T target) {
      target.et_one = null;
      target.et_two = null;
      target.et_three = null;
      target.tv_three = null;
      target.tv_tips_two = null;
      target.ll_gift_area = null;
      target.ll_goods_num = null;
      target.tv_goods_num = null;
      target.tv_have_choose = null;
      target.ll_add_goods = null;
      target.add_ciopon_name = null;
      target.add_ciopon_title = null;
      target.add_ciopon_Number = null;
      target.add_ciopon_limit = null;
      target.add_ciopon_facevalue = null;
      target.add_ciopon_threshold = null;
      target.add_ciopon_min_amount = null;
      target.ll_add_ciopon_remarks = null;
      target.add_ciopon_remarks = null;
      target.ll_option_goods_voucher = null;
      target.tv_option_goods_voucher = null;
      target.tv_choice_num_voucher = null;
      target.ll_range_num_voucher = null;
      target.tv_choice_range_voucher = null;
      target.ll_level_lin = null;
      target.add_ciopon_min_amount_lin = null;
      target.ll_option_goods_voucher_lin = null;
      target.tv_tips_vip = null;
      target.ll_address_lin = null;
      target.tv_address = null;
    }

    /**
     * Clears the views first, then drops the target. A second call therefore finds null and throws
     * IllegalStateException instead of clearing twice.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
  }
}
