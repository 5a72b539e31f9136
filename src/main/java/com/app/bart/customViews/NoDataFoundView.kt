/*
 * Shows a message with an optional icon and a refresh button, inflated from one layout into this
 * LinearLayout. XML attributes can set the message, icon and button visibility, and setMessage
 * changes the text later. A refresh click is forwarded to listener.
 */
package com.app.bart.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.bart.R

class NoDataFoundView : LinearLayout {

    /**
     * Set after construction; while null, refresh clicks do nothing.
     */
    var listener: OnRefreshClickListener? = null

    /**
     * This constructor inflates the layout and wires the refresh button, but applies no XML
     * attributes, so the layout defaults stay.
     */
    constructor(context: Context) : super(context,null) {
        LayoutInflater.from(context).inflate(R.layout.layout_no_data_found, this, true)
        findViewById<ImageView>(R.id.btnRefresh).setOnClickListener {
            listener?.onRefreshClicked()
        }
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_no_data_found, this, true)

        // Each attribute is applied only when present in XML, so unset ones keep the layout's
        // defaults.
        val array = context.obtainStyledAttributes(attrs, R.styleable.NoDataFoundView, 0, 0)
        if (array.hasValue(R.styleable.NoDataFoundView_message)) {
            findViewById<TextView>(R.id.tvMessage).text = array.getString(R.styleable.NoDataFoundView_message)
        }
        if (array.hasValue(R.styleable.NoDataFoundView_icon)) {
            val resId = array.getResourceId(R.styleable.NoDataFoundView_icon, 0)
            // The icon is placed in the top drawable slot, above the message text.
            findViewById<TextView>(R.id.tvMessage).setCompoundDrawablesRelativeWithIntrinsicBounds(0,resId,0,0)
        }

        if (array.hasValue(R.styleable.NoDataFoundView_retry_enabled)) {
            val retryEnabled = array.getBoolean(R.styleable.NoDataFoundView_retry_enabled, true)
            // retry_enabled false hides the button with GONE, so it takes no space.
            findViewById<ImageView>(R.id.btnRefresh).visibility = if(retryEnabled) View.VISIBLE else View.GONE
        }

        // The typed array must be recycled once all values are read.
        array.recycle()

        findViewById<ImageView>(R.id.btnRefresh).setOnClickListener {
            listener?.onRefreshClicked()
        }
    }

    /**
     * Replaces any message set from XML.
     */
    fun setMessage(msg: String) {
        findViewById<TextView>(R.id.tvMessage).text = msg
    }

    interface OnRefreshClickListener {
        fun onRefreshClicked()
    }

}
