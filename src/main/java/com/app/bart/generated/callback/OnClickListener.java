/*
 * Adapts View.OnClickListener to a Listener that receives a fixed integer source id with every
 * click, so one Listener can serve several views and tell them apart by that id.
 */
package com.app.bart.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        public void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }
}
