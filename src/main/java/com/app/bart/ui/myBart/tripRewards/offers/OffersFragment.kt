/*
 * Shows reward offers in a RecyclerView and handles the survey answers, opt-out, links and email
 * that the list's adapter reports back. Every data action goes through checkExpiryAndDoNeedFull.
 * It stores the requested operation in fields, then either runs it at once or shows a loading
 * dialog and asks UpdateMetaInfo to renew the token. After a successful renewal, onUpdateSuccess
 * replays the stored operation from those fields. A ViewFlipper switches between loading (child
 * 0), empty (child 1) and list (child 2), driven by the view model's loading flag and the offers
 * data.
 */
package com.app.bart.ui.myBart.tripRewards.offers

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.bartRewards.offers.RewardItem
import com.app.bart.ui.myBart.tripRewards.navigators.OnRedeemButtonClick
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.webView.WebViewActivity
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.compareExpiry
import com.app.bart.utils.displayApiError

/**
 * Passed to OffersAdapter as its click handler, and registered with UpdateMetaInfo as the listener
 * called after a token renewal.
 */
class OffersFragment : Fragment(), OnAdapterItemClick, UpdateMetaInfo.OnUpdateSuccessListener {

    // Class Variables
    private var isSurvey: Boolean = false // Indicates whether the current operation is related to surveys
    private var mLoadingDialog: LoadingDialog? = null // Dialog for displaying loading indicators
    private lateinit var mOffersViewModel: OffersViewModel // ViewModel for handling offers and surveys data
    private var onRedeemButtonClick: OnRedeemButtonClick? = null // Callback for redeeming offers
    private var isOffers = true // Indicates whether the current operation is related to offers
    private var cid: String = "" // cid for survey operations
    private var qid: String = "" // qid for survey operations
    private var answer: String = "" // User's answer for survey operations
    /**
     * LiveData observed by the latest setAdapter call, kept so its observers can be removed before
     * a new one is attached; null until the first load.
     */
    private var offersData: LiveData<ArrayList<RewardItem>>? = null

    // Overrides
    override fun onUpdateSuccess(data: Any?) {
        // Posted to the UI thread; only while the view still exists is the dialog hidden and the
        // operation saved in the fields retried.
        activity?.runOnUiThread {
            view?.context?.let {
                mLoadingDialog?.setLoading(false, requireActivity())
                checkExpiryAndDoNeedFull(isSurvey, isOffers, cid, qid, answer, it)
            }
        }
    }

    /**
     * On failure only the loading dialog is hidden; the saved operation is not retried.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            mLoadingDialog?.setLoading(false, requireActivity())
        }
    }

    /**
     * Opens a chooser of apps that handle a mailto: URI, titled with the send-mail string.
     */
    override fun openEmailClient() {
        val intent = Intent(
            Intent.ACTION_SENDTO, Uri.parse(
                "mailto:offers@mail.example"
            )
        )
        startActivity(Intent.createChooser(intent, getString(R.string.send_mail)))
    }

    override fun openLinkWeb(link: String, type: Int) {
        view?.context?.let {
            // Type 1 maps to terms and conditions and 2 to privacy policy; any other value, e.g.
            // 3, gets the FAQ title.
            val title: String = when (type) {
                1 -> getString(R.string.terms_conditions)
                2 -> getString(R.string.privacy_policy)
                else -> getString(R.string.faq_short)
            }
            WebViewActivity.start(it, link, title)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.layout_my_bart_rewards_offers,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any value posted to this app-wide LiveData, including the one posted after a survey
        // answer, rebuilds the list.
        BartApp.pointsOfferChangeLiveData.observe(viewLifecycleOwner) {
            setAdapter()
        }

        // The cast throws if the view's context is not an AppCompatActivity.
        val application = view.context as AppCompatActivity
        val repository = OffersRepository.getInstance()
        val factory = OffersViewModel.Factory(application.application, repository)

        mOffersViewModel = ViewModelProvider(this, factory).get(OffersViewModel::class.java)

        //LoadingDialog
        mLoadingDialog = LoadingDialog(requireContext())

        // A false loading flag shows the empty child until the offers observer in setAdapter
        // switches to the list.
        mOffersViewModel.loading.observe(viewLifecycleOwner) {
            if (it == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)?.displayedChild = 0
            } else {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)?.displayedChild = 1
            }
        }

        // Null values are ignored, and the dialog is only toggled while an activity is attached,
        // since requireActivity throws otherwise.
        mOffersViewModel.loadingFull.observeForever {
            it?.let {
                if (this.activity != null) {
                    mLoadingDialog?.setLoading(it, requireActivity())
                }
            }
        }

        // Each non-null error is shown as a short toast using the text that displayApiError builds
        // for it.
        mOffersViewModel.error.observeForever {
            if (it != null) {
                if (context != null) {
                    Toast.makeText(
                        activity,
                        activity?.displayApiError(it), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // Server errors are already text and are shown as given.
        mOffersViewModel.errorServer.observeForever {
            if (it != null) {
                if (context != null) {
                    Toast.makeText(
                        activity,
                        it, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        view.context?.let {
            // The first load always requests offers.
            checkExpiryAndDoNeedFull(false, true, "", "", "", it)
        }

    }

    //Methods
    private fun setAdapter() {

        // Sets isOffers so that a renewal started from here replays a reload. A new adapter is
        // built on each call.
        isOffers = true
        val adapter = OffersAdapter(this)

        // All four lookups target the same RecyclerView; the safe calls do nothing if it is
        // absent.
        requireView().findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvOffers)?.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rvOffers)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvOffers)?.isFocusableInTouchMode = false

        // The observer is tied to the view lifecycle and replaces the one from the previous load,
        // so it is removed with the view.
        offersData?.removeObservers(viewLifecycleOwner)
        offersData = mOffersViewModel.getOffersData()
        // A null or empty list shows the empty child; otherwise the items are added and the list
        // child is shown.
        offersData?.observe(viewLifecycleOwner) { offerList ->
            if (offerList.isNullOrEmpty()) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)?.displayedChild = 1
            } else {
                adapter.addItems(offerList)
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)?.displayedChild = 2
            }
        }
    }

    /**
     * The answer is dropped if the view is already gone.
     */
    override fun onSubmitAnswer(cid: String, qid: String, answer: String) {
        view?.context?.let {
            isOffers = false
            isSurvey = true
            checkExpiryAndDoNeedFull(true, false, cid, qid, answer, it)
        }
    }

    /**
     * Does nothing if no listener was set through initRedeemButtonInterface.
     */
    override fun onRedeemButtonClick() {
        this.onRedeemButtonClick?.redeemClick()
    }

    fun initRedeemButtonInterface(onRedeemButtonClick: OnRedeemButtonClick) {
        this.onRedeemButtonClick = onRedeemButtonClick
    }

    /**
     * Opting out needs confirmation; the request runs only from the dialog's confirm view.
     */
    override fun onUnsubscribe() {

        context?.let {
            showOptOutDialog(it)
        }
    }

    private fun showOptOutDialog(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_unsubscribe)
        // tvLogoutDialog serves as the confirm button of this dialog.
        dialog.findViewById<TextView>(R.id.tvLogoutDialog).setOnClickListener {
            setOptOut(it.context)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tvCancelDialog).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()


    }

    /**
     * Both flags false select the opt-out branch of checkExpiryAndDoNeedFull.
     */
    private fun setOptOut(context: Context) {
        isOffers = false
        isSurvey = false
        checkExpiryAndDoNeedFull(false, false, "", "", "", context)
    }

    /**
     * isOffers true reloads offers whatever isSurvey is; otherwise isSurvey true submits an answer
     * and false opts out. onSubmitAnswer passes (true, false), so it takes the survey branch.
     */
    private fun checkExpiryAndDoNeedFull(
        isSurvey: Boolean,
        isOffers: Boolean,
        cid: String,
        qid: String,
        answer: String,
        context: Context
    ) {
        // Saving the arguments first lets onUpdateSuccess repeat this exact call after a token
        // renewal.
        this@OffersFragment.isSurvey = isSurvey
        this@OffersFragment.isOffers = isOffers
        this@OffersFragment.cid = cid
        this@OffersFragment.qid = qid
        this@OffersFragment.answer = answer

        // When compareExpiry() returns false, the operation is deferred: the else branch renews
        // the token and onUpdateSuccess replays it.
        if (compareExpiry()) {

            if (isOffers) {
                setAdapter()
            } else {
                if (isSurvey) {

                    val data = mOffersViewModel.submitSurveyAnswer(cid, qid, answer)

                    // Any emitted value counts as success. The confirmation dialog is shown and
                    // the list reloaded. The app-wide change is posted, which makes the
                    // onViewCreated observer rebuild the list again.
                    data.observeForever {

                        val alertPayment = AlertPaymentMethods()
                        val bundle = Bundle()
                        bundle.putString(
                            "success",
                            getString(R.string.answer_submitted_successfully)
                        )
                        alertPayment.arguments = bundle
                        // The dialog is shown only while an activity is attached.
                        activity?.supportFragmentManager?.let {
                            alertPayment.show(
                                it,
                                "com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods"
                            )
                        }
                        setAdapter()
                        BartApp.pointsOfferChangeLiveData.value = "pointsChange"
                    }
                } else {

                    val data = mOffersViewModel.optOutUser()

                    data.observeForever {

                        // Only true counts as success; false or null leaves the user subscribed
                        // and on this screen.
                        if (it == true) {
                            // Records the unsubscribed state locally, refreshes meta info while
                            // attached, then leaves the screen.
                            PrefsManager.get().save("PREF_SUBSCRIPTION", false)
                            if (this.activity != null) {
                                UpdateMetaInfo.updateMetaInfo(requireActivity())
                            }
                            activity?.onBackPressed()
                        }

                    }
                }
            }

        } else {

            // The dialog stays up until onUpdateSuccess or onUpdateFailure hides it.
            if (this.activity != null) {
                mLoadingDialog?.setLoading(true, requireActivity())
            }
            // The listener is registered before renewToken so the result has a receiver.
            UpdateMetaInfo.setUpdateSuccessListener(this@OffersFragment)
            if (this.activity != null) {
                UpdateMetaInfo.renewToken(requireActivity(), false)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the shared repository with the view; the next onViewCreated gets one again from
        // getInstance.
        OffersRepository.destroyInstance()
    }

}
