/*
 * Shows one gift card passed in the launching intent and redeems it through RedeemViewModel when
 * the redeem text is tapped. Before redeeming, the tap checks compareExpiry(). If that returns
 * false, the loading dialog is shown, a token renewal is started through UpdateMetaInfo, and
 * redeemReward runs only from the success callback. The view model's loading LiveData drives the
 * same loading dialog while the request runs. A true redeem result opens a non-cancelable
 * RedeemSuccessDialogFragment, and any other result shows a failure toast.
 */
package com.app.bart.ui.myBart.tripRewards

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.bartRewards.redeem.GiftCard
import com.app.bart.ui.myBart.tripRewards.redeem.RedeemRepository
import com.app.bart.ui.myBart.tripRewards.redeem.RedeemViewModel
import com.app.bart.utils.LocaleHelper
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.compareExpiry
import com.app.bart.utils.hideKeyboard
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class RedeemRewardActivity : AppCompatActivity(), UpdateMetaInfo.OnUpdateSuccessListener {

    private lateinit var mRedeemViewModel: RedeemViewModel
    private lateinit var loadingDialog: LoadingDialog
    /**
     * Holds the gift card id from the intent, or stays empty when no card extra is present; it is
     * sent as-is by redeemReward.
     */
    private var redeemId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_redeem_reward)
        loadingDialog = LoadingDialog(this)
        // setData can run before the view model exists because it only reads the intent and fills
        // views.
        setData()
        val mRepository = RedeemRepository.getInstance()
        val factory = RedeemViewModel.Factory(
            application,
            mRepository
        )
        // The factory supplies the application and the repository instance; ViewModelProvider
        // returns the same view model across configuration changes.
        mRedeemViewModel = ViewModelProvider(this, factory)[RedeemViewModel::class.java]
        // The observer is bound to this activity's lifecycle and is removed when it is destroyed.
        mRedeemViewModel.loading.observe(this) {
            // Comparing with true treats a null value the same as false, so the dialog is hidden.
            if (it == true) {
                loadingDialog.setLoading(true, this)
            } else {
                loadingDialog.setLoading(false, this)

            }
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tvRedeemReward).setOnClickListener {
            checkExpiryAndDoNeedFull()
        }
    }

    override fun onUpdateSuccess(data: Any?) {
        runOnUiThread {
            loadingDialog.setLoading(false, this)
            // The renewal succeeded, so the redeem call that was held back is made now.
            redeemReward()

        }
    }

    override fun onUpdateFailure() {
        runOnUiThread {
            loadingDialog.setLoading(false, this)
            Toast.makeText(
                this,
                getString(R.string.cant_update_token),
                Toast.LENGTH_SHORT
            ).show()

        }
    }

    private fun setData(){
        val data = intent?.getParcelableExtra<GiftCard>("data")
        redeemId = data?.id?:""
        findViewById<TextView>(R.id.tvOfferName).text = data?.name
        // Points come from a separate Long extra and show as "0" when that extra is absent.
        findViewById<TextView>(R.id.tvOfferPoints).text = intent?.getLongExtra("points", 0)?.toString()
        // A light grey placeholder is shown in the image view until the thumbnail loads.
        Glide.with(this)
            .setDefaultRequestOptions(
                RequestOptions()
                    .placeholder(R.color.colorGreyLight)
            )
            .load(data?.thumbnail)
            .into(findViewById<ImageView>(R.id.ivRedeem))
    }

    override fun attachBaseContext(newBase: Context) {
        val newLang = PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en")
        super.attachBaseContext(
            LocaleHelper.onAttach(
                newBase,
                newLang
            )
        )
    }

    private fun checkExpiryAndDoNeedFull(){
        if (compareExpiry())
            redeemReward()
        else{
            loadingDialog.setLoading(true, this)
            UpdateMetaInfo.setUpdateSuccessListener(this)
            UpdateMetaInfo.renewToken(this, false)
        }
    }

    private fun redeemReward(){

        // The value is read from the "value" Int extra and is 0 when absent; the 5 applies only
        // when the intent itself is null.
        mRedeemViewModel.redeemReward(
            redeemId,
            intent?.getIntExtra("value", 0) ?: 5
        ).observe(this) {

            if (it == true){
                val dialog = RedeemSuccessDialogFragment()
                // Non-cancelable, so the user leaves only through the dialog's close button, which
                // also finishes this activity.
                dialog.isCancelable = false
                dialog.show(supportFragmentManager,RedeemSuccessDialogFragment::class.java.canonicalName)
            }
            else
                Toast.makeText(this, getString(R.string.reward_redeem_failure),Toast.LENGTH_SHORT).show()

        }
    }

    override fun onBackPressed() {
        hideKeyboard(this)
        super.onBackPressed()
    }


}
