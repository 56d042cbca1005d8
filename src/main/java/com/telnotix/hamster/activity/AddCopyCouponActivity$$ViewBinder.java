/*
 * Wires each view field of an AddCopyCouponActivity to the view with the matching resource id in
 * the given source, then returns an object that undoes that wiring. bind creates the unbinder
 * first, then looks up every id as a required view and casts it to the field's declared type.
 * ActivityUnbinder keeps the activity until unbind, nulls exactly the fields bind assigned, and
 * then drops its own reference. The two lists must stay in step: a field bound here but not
 * released keeps its view reachable after unbind, and a release without a matching binding nulls a
 * field that bind never set.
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

public class AddCopyCouponActivity$$ViewBinder<T extends AddCopyCouponActivity> implements ViewBinder<T> {
  /**
   * The unbinder is created before any lookup, so the object returned always belongs to this
   * target. Each lookup goes through findRequiredView and castView, so a layout without one of
   * these ids, or with a view of the wrong type, makes the whole bind throw rather than leave a
   * null field. The quoted description names the field in that failure. Fields are assigned in
   * order, so a throw part-way leaves the earlier fields set and the later ones untouched.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ActivityUnbinder<T> unbinder = createUnbinder(target);
    target.et_one = finder.castView(finder.findRequiredView(source, R.id.et_one, "field 'et_one'"), R.id.et_one, "field 'et_one'");
    target.et_two = finder.castView(finder.findRequiredView(source, R.id.et_two, "field 'et_two'"), R.id.et_two, "field 'et_two'");
    target.et_three = finder.castView(finder.findRequiredView(source, R.id.et_three, "field 'et_three'"), R.id.et_three, "field 'et_three'");
    target.tv_three = finder.castView(finder.findRequiredView(source, R.id.tv_three, "field 'tv_three'"), R.id.tv_three, "field 'tv_three'");
    target.tv_tips_two = finder.castView(finder.findRequiredView(source, R.id.tv_tips_two, "field 'tv_tips_two'"), R.id.tv_tips_two, "field 'tv_tips_two'");
    target.ll_gift_area = finder.castView(finder.findRequiredView(source, R.id.ll_gift_area, "field 'll_gift_area'"), R.id.ll_gift_area, "field 'll_gift_area'");
    target.ll_goods_num = finder.castView(finder.findRequiredView(source, R.id.ll_goods_num, "field 'll_goods_num'"), R.id.ll_goods_num, "field 'll_goods_num'");
    target.tv_goods_num = finder.castView(finder.findRequiredView(source, R.id.tv_goods_num, "field 'tv_goods_num'"), R.id.tv_goods_num, "field 'tv_goods_num'");
    target.tv_have_choose = finder.castView(finder.findRequiredView(source, R.id.tv_have_choose, "field 'tv_have_choose'"), R.id.tv_have_choose, "field 'tv_have_choose'");
    target.ll_add_goods = finder.castView(finder.findRequiredView(source, R.id.ll_add_goods, "field 'll_add_goods'"), R.id.ll_add_goods, "field 'll_add_goods'");
    target.add_ciopon_name = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_name, "field 'add_ciopon_name'"), R.id.add_ciopon_name, "field 'add_ciopon_name'");
    target.add_ciopon_title = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_title, "field 'add_ciopon_title'"), R.id.add_ciopon_title, "field 'add_ciopon_title'");
    target.add_ciopon_Number = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_Number, "field 'add_ciopon_Number'"), R.id.add_ciopon_Number, "field 'add_ciopon_Number'");
    target.add_ciopon_limit = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_limit, "field 'add_ciopon_limit'"), R.id.add_ciopon_limit, "field 'add_ciopon_limit'");
    target.add_ciopon_facevalue = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_facevalue, "field 'add_ciopon_facevalue'"), R.id.add_ciopon_facevalue, "field 'add_ciopon_facevalue'");
    target.add_ciopon_threshold = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_threshold, "field 'add_ciopon_threshold'"), R.id.add_ciopon_threshold, "field 'add_ciopon_threshold'");
    target.add_ciopon_min_amount = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_min_amount, "field 'add_ciopon_min_amount'"), R.id.add_ciopon_min_amount, "field 'add_ciopon_min_amount'");
    target.ll_add_ciopon_remarks = finder.castView(finder.findRequiredView(source, R.id.ll_add_ciopon_remarks, "field 'll_add_ciopon_remarks'"), R.id.ll_add_ciopon_remarks, "field 'll_add_ciopon_remarks'");
    target.add_ciopon_remarks = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_remarks, "field 'add_ciopon_remarks'"), R.id.add_ciopon_remarks, "field 'add_ciopon_remarks'");
    target.ll_option_goods_voucher = finder.castView(finder.findRequiredView(source, R.id.ll_option_goods_voucher, "field 'll_option_goods_voucher'"), R.id.ll_option_goods_voucher, "field 'll_option_goods_voucher'");
    target.tv_option_goods_voucher = finder.castView(finder.findRequiredView(source, R.id.tv_option_goods_voucher, "field 'tv_option_goods_voucher'"), R.id.tv_option_goods_voucher, "field 'tv_option_goods_voucher'");
    target.tv_choice_num_voucher = finder.castView(finder.findRequiredView(source, R.id.tv_choice_num_voucher, "field 'tv_choice_num_voucher'"), R.id.tv_choice_num_voucher, "field 'tv_choice_num_voucher'");
    target.ll_range_num_voucher = finder.castView(finder.findRequiredView(source, R.id.ll_range_num_voucher, "field 'll_range_num_voucher'"), R.id.ll_range_num_voucher, "field 'll_range_num_voucher'");
    target.tv_choice_range_voucher = finder.castView(finder.findRequiredView(source, R.id.tv_choice_range_voucher, "field 'tv_choice_range_voucher'"), R.id.tv_choice_range_voucher, "field 'tv_choice_range_voucher'");
    target.ll_level_lin = finder.castView(finder.findRequiredView(source, R.id.ll_level_lin, "field 'll_level_lin'"), R.id.ll_level_lin, "field 'll_level_lin'");
    target.add_ciopon_min_amount_lin = finder.castView(finder.findRequiredView(source, R.id.add_ciopon_min_amount_lin, "field 'add_ciopon_min_amount_lin'"), R.id.add_ciopon_min_amount_lin, "field 'add_ciopon_min_amount_lin'");
    target.ll_option_goods_voucher_lin = finder.castView(finder.findRequiredView(source, R.id.ll_option_goods_voucher_lin, "field 'll_option_goods_voucher_lin'"), R.id.ll_option_goods_voucher_lin, "field 'll_option_goods_voucher_lin'");
    target.tv_tips_vip = finder.castView(finder.findRequiredView(source, R.id.tv_tips_vip, "field 'tv_tips_vip'"), R.id.tv_tips_vip, "field 'tv_tips_vip'");
    target.ll_address_lin = finder.castView(finder.findRequiredView(source, R.id.ll_address_lin, "field 'll_address_lin'"), R.id.ll_address_lin, "field 'll_address_lin'");
    // The field is tv_address but the resource id is tv_address_w. The descriptions use the field
    // name, so a failure message mentions tv_address while the layout must actually contain
    // tv_address_w.
    target.tv_address = finder.castView(finder.findRequiredView(source, R.id.tv_address_w, "field 'tv_address'"), R.id.tv_address_w, "field 'tv_address'");
    return unbinder;
  }

  /** Creates a unbinder which can nullify view references held within {@code target}. */
  protected ActivityUnbinder<T> createUnbinder(T target) {
    // Protected so that a subclass binder can return its own ActivityUnbinder subtype, for example
    // one whose releaseViews also clears fields added by a subclass of the activity.
    return new ActivityUnbinder<>(target);
  }

  /** An unbinder that nulls the bound views of the activity. */
  protected static class ActivityUnbinder<T extends AddCopyCouponActivity> implements Unbinder {
    /**
     * Non-null from construction until the first unbind; null afterwards marks the bindings as
     * already cleared.
     */
    private T target;

    protected ActivityUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Only the first unbind clears the fields. Any later call finds target null and throws
      // instead of silently doing nothing, so callers must unbind exactly once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The views are released before the reference is dropped because releaseViews needs the
      // target; swapping these two steps would pass null to it and throw on the first assignment.
      releaseViews(target);
      target = null;
    }

    /**
     * Nulls the same thirty fields that bind assigns, in the same order, so after unbind the
     * activity no longer refers to any bound view. A subclass overriding this must call super to
     * keep that guarantee for these fields.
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
  }
}
