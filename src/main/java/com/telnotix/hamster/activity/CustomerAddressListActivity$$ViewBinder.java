/*
 * Binds the two view fields of CustomerAddressListActivity to their layout ids and returns an
 * Unbinder that sets them back to null. bind creates the unbinder first and then fills the fields.
 * unbind may run only once, because the first call clears its target.
 */
package com.telnotix.hamster.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.telnotix.component.view.TelnoTixTopView;
import com.ecmoban.android.shopkeeper.coopyph.R;

public class CustomerAddressListActivity$$ViewBinder<T extends CustomerAddressListActivity> implements ViewBinder<T> {
  /**
   * Overridable factory for the unbinder that bind returns.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder(target);
  }

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder unbinder = createUnbinder(target);
    // Each required view is found in source by id and cast to the field's type; the quoted string
    // names the field in the finder's messages.
    target.addressListTopview = ((TelnoTixTopView)finder.castView((View)finder.findRequiredView(source, R.id.address_list_topview, "field \'addressListTopview\'"), R.id.address_list_topview, "field \'addressListTopview\'"));
    target.lvAddressList = ((ListView)finder.castView((View)finder.findRequiredView(source, R.id.lv_address_list, "field \'lvAddressList\'"), R.id.lv_address_list, "field \'lvAddressList\'"));
    return unbinder;
  }

  protected static class ViewUnbinder<T extends CustomerAddressListActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * Nulls exactly the fields that bind set.
     */
    protected void clearViews(T target) {
      target.addressListTopview = null;
      target.lvAddressList = null;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is null after the first unbind, so a second call
      // throws instead of clearing twice.
      if(this.target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      } else {
        this.clearViews(this.target);
        this.target = null;
      }
    }
  }
}
