/*
 * Connects the transaction-failed layout to a TransactionFailureDialogFragment and an error
 * string. Three click targets call fragment methods, and the error fills tvFailReason. Dirty flags
 * record what changed: 0x1 for the fragment, 0x2 for the error, and 0x4 for a full rebind.
 * executeBindings reads a snapshot of these flags and touches only the views they require. The
 * click listeners are created once and installed only on a full rebind. Each click reads mFragment
 * at the moment it happens, so a fragment set later, or replaced, still receives the clicks.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.app.bart.R;
import com.app.bart.generated.callback.OnClickListener;
import com.app.bart.ui.parking.parkingTransactionSummary.TransactionFailureDialogFragment;

public class DialogFragmentTransactionFailedBindingImpl extends DialogFragmentTransactionFailedBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 1 to 4 have no entries here. The views cast from them (tvFailReason, tvCancel,
    // tvUpdateMethod, rlUpdateMethod) are the ones that get text or listeners, and mapBindings
    // finds them by their binding tags instead.
    sViewsWithIds.put(R.id.tvUpdateMethodHint, 5);
    sViewsWithIds.put(R.id.tvUpdateMethodHint2, 6);
    sViewsWithIds.put(R.id.ivLogoForward, 7);
  }

  // views
  @NonNull
  private final LinearLayout mboundView0;
  // listeners
  @Nullable
  private final View.OnClickListener mCallback3;
  @Nullable
  private final View.OnClickListener mCallback4;
  @Nullable
  private final View.OnClickListener mCallback2;

  public DialogFragmentTransactionFailedBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Eight slots cover the root at index 0 plus indices 1 to 7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private DialogFragmentTransactionFailedBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[7]
        , (RelativeLayout) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    // Clears the mapping tags on the four views that were found by tag.
    this.rlUpdateMethod.setTag(null);
    this.tvCancel.setTag(null);
    this.tvFailReason.setTag(null);
    this.tvUpdateMethod.setTag(null);
    setRootTag(root);
    // listeners
    mCallback3 = new OnClickListener(this, 2);
    mCallback4 = new OnClickListener(this, 3);
    mCallback2 = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only 0x4 is set, yet the first pass still sets the text, because executeBindings tests
        // the error view against the mask 0x6, which includes 0x4.
        mDirtyFlags = 0x4L;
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

  // variable ids: 7 is the fragment, 4 is the error
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (7 == variableId) {
      setFragment((TransactionFailureDialogFragment) variable);
    }
    else if (4 == variableId) {
      setError((String) variable);
    }
    else {
      // Returning false tells the caller that this binding has no variable with that id.
      variableSet = false;
    }
    return variableSet;
  }

  public void setFragment(@Nullable TransactionFailureDialogFragment Fragment) {
    this.mFragment = Fragment;
    synchronized(this) {
      // No view reads the fragment during a pass, so this flag alone causes no view update. The
      // listeners pick up the new fragment on the next click.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }
  public void setError(@Nullable String Error) {
    this.mError = Error;
    synchronized(this) {
      // For example, after setError("x") the flags are 0x2. Then 0x2 & 0x6 is nonzero, so the text
      // is set, while 0x2 & 0x4 is zero, so the listeners are left alone.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The flags are copied and cleared under the lock. A setter that runs after this point sets
      // new flags and schedules another pass, so its change is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // Local copies keep the values steady for the rest of this pass, even if a setter runs at the
    // same time.
    TransactionFailureDialogFragment fragment = mFragment;
    String error = mError;
    // The listeners do not depend on either variable, so they are installed only on a full rebind.
    if ((dirtyFlags & 0x4L) != 0) {
      this.rlUpdateMethod.setOnClickListener(mCallback4);
      this.tvCancel.setOnClickListener(mCallback2);
      this.tvUpdateMethod.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      // A null error makes the view show empty text.
      TextViewBindingAdapter.setText(this.tvFailReason, error);
    }
  }
  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // Id 1 comes from tvCancel and calls onCancelClick. Id 2 comes from tvUpdateMethod and id 3
    // from rlUpdateMethod, and both call onPaymentMethodUpdateClick.
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        TransactionFailureDialogFragment fragment = mFragment;



        // A click that arrives before setFragment, or after the fragment is set to null, is
        // ignored.
        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {




          fragment.onCancelClick();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;
        // fragment
        TransactionFailureDialogFragment fragment = mFragment;



        // The same null guard applies to the tvUpdateMethod click.
        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {




          fragment.onPaymentMethodUpdateClick();
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // fragment
        TransactionFailureDialogFragment fragment = mFragment;
        // fragment != null
        boolean fragmentJavaLangObjectNull = false;



        // The same null guard applies to the rlUpdateMethod click.
        fragmentJavaLangObjectNull = (fragment) != (null);
        if (fragmentJavaLangObjectNull) {




          fragment.onPaymentMethodUpdateClick();
        }
        break;
      }
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): fragment
      flag 1 (0x2L): error
      flag 2 (0x4L): null
    flag mapping end*/
}
