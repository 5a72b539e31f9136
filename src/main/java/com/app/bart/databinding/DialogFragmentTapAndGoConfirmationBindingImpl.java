/*
 * Builds the tap-and-go confirmation binding by finding every view with an id in one pass over the
 * inflated tree, then handing them to the abstract parent in its parameter order. The static table
 * gives each view id a slot in the bindings array. Slot 0 holds the root RelativeLayout, so 28
 * slots cover the root plus 27 ids. The layout has no variables or expressions, so the dirty flag
 * only records whether the first bind is still pending, and executeBindings just clears it.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

public class DialogFragmentTapAndGoConfirmationBindingImpl extends DialogFragmentTapAndGoConfirmationBinding {

  /**
   * Null because this layout includes no other layouts that would need their own bindings.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Maps each view id to its index in the bindings array. These indices must agree with the casts
   * in the private constructor: R.id.cbAuthorize maps to 23, and bindings[23] is cast to
   * SwitchCompat. Changing one side alone leads to a ClassCastException or a field that points at
   * the wrong view.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llTop, 1);
    sViewsWithIds.put(R.id.ivLogo, 2);
    sViewsWithIds.put(R.id.tvTopHeader, 3);
    sViewsWithIds.put(R.id.llWhyPayingAmount, 4);
    sViewsWithIds.put(R.id.tvWhyPayingAmount, 5);
    sViewsWithIds.put(R.id.llPurse, 6);
    sViewsWithIds.put(R.id.tvPurseHint, 7);
    sViewsWithIds.put(R.id.tvAmountPurse, 8);
    sViewsWithIds.put(R.id.llAmountAddedToPurse, 9);
    sViewsWithIds.put(R.id.tvPurseAmountHint, 10);
    sViewsWithIds.put(R.id.tvAmountAddedToPurse, 11);
    sViewsWithIds.put(R.id.llCostParking, 12);
    sViewsWithIds.put(R.id.tvParkingFeesHint, 13);
    sViewsWithIds.put(R.id.tvParkingAmount, 14);
    sViewsWithIds.put(R.id.ivParkingPaymentInfo, 15);
    sViewsWithIds.put(R.id.viewCostParking, 16);
    sViewsWithIds.put(R.id.llRemPurseBalance, 17);
    sViewsWithIds.put(R.id.tvRemPurseHint, 18);
    sViewsWithIds.put(R.id.tvPurseBalance, 19);
    sViewsWithIds.put(R.id.viewPurseBalance, 20);
    sViewsWithIds.put(R.id.msg, 21);
    sViewsWithIds.put(R.id.llAuthorize, 22);
    sViewsWithIds.put(R.id.cbAuthorize, 23);
    sViewsWithIds.put(R.id.tvAuthText, 24);
    sViewsWithIds.put(R.id.llBottom, 25);
    sViewsWithIds.put(R.id.tvCancel, 26);
    sViewsWithIds.put(R.id.tvSubmit, 27);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public DialogFragmentTapAndGoConfirmationBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks root and fills an array of 28. The count must be one more than the highest
    // index in sViewsWithIds, which is 27.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
  }
  private DialogFragmentTapAndGoConfirmationBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Arguments follow the parent's parameter order, not index order. The first one, cbAuthorize,
    // comes from bindings[23].
    super(bindingComponent, root, 0
        , (SwitchCompat) bindings[23]
        , (ImageView) bindings[2]
        , (ImageView) bindings[15]
        , (LinearLayout) bindings[9]
        , (LinearLayout) bindings[22]
        , (LinearLayout) bindings[25]
        , (LinearLayout) bindings[12]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[17]
        , (LinearLayout) bindings[1]
        , (LinearLayout) bindings[4]
        , (TextView) bindings[21]
        , (TextView) bindings[11]
        , (TextView) bindings[8]
        , (TextView) bindings[24]
        , (TextView) bindings[26]
        , (TextView) bindings[14]
        , (TextView) bindings[13]
        , (TextView) bindings[10]
        , (TextView) bindings[19]
        , (TextView) bindings[7]
        , (TextView) bindings[18]
        , (TextView) bindings[27]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (View) bindings[16]
        , (View) bindings[20]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    // Clears the tag that was used to locate the root during mapping. setRootTag then stores this
    // binding on the root, so later lookups from that view return it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Schedules the first binding pass.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag and stands for a full rebind.
        mDirtyFlags = 0x1L;
    }
    // requestRebind schedules executeBindings for later instead of running it now.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
      // Accepts any variable id and ignores the value, because the layout declares no variables.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no field change ever asks for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // There are no views to update, so a pass only marks the binding as clean, and
    // hasPendingBindings then reports false.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
