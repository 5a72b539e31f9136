/*
 * Builds the unsubscribe confirmation binding by finding the root and six id'd views in one walk
 * of the tree and passing them to the parent. The layout has no variables, so the single dirty
 * flag only marks the first bind as pending, and a binding pass just clears it.
 */
package com.app.bart.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.app.bart.R;

public class DialogFragmentTapAndGoUnsubscribeConfirmationBindingImpl extends DialogFragmentTapAndGoUnsubscribeConfirmationBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Indices 1 to 6 must match the casts in the private constructor. For example, R.id.tvCancel
    // maps to 5, and bindings[5] becomes tvCancel.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.llTop, 1);
    sViewsWithIds.put(R.id.tvTopHeader, 2);
    sViewsWithIds.put(R.id.msg, 3);
    sViewsWithIds.put(R.id.llBottom, 4);
    sViewsWithIds.put(R.id.tvCancel, 5);
    sViewsWithIds.put(R.id.tvSubmit, 6);
  }

  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public DialogFragmentTapAndGoUnsubscribeConfirmationBindingImpl(
      @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots cover the root at index 0 plus the six ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private DialogFragmentTapAndGoUnsubscribeConfirmationBindingImpl(
      DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent's parameter order, so llBottom comes from bindings[4] even
    // though it is listed first.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[4]
        , (LinearLayout) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    // Removes the root's mapping tag. setRootTag then stores this binding on the root view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The only flag, meaning a full rebind.
        mDirtyFlags = 0x1L;
    }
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
      // Returns true for any id and ignores the value, because no variables exist.
      return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing needs updating, so the pass only resets the pending state.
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
