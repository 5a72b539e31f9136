/*
 * Shows a full-screen dialog that lists the user's saved Clipper card numbers and lets the user
 * add, choose or delete them. Every list is built from two profile metadata entries read from
 * PrefsManager: "clipper_id" holds the primary card, and "additional_clipper_ids" holds a
 * comma-separated string. Each change edits a copy of the profile and saves it under
 * "PREF_PROFILE_DATA_UPDATED". It then registers this fragment with UpdateMetaInfo and calls
 * updateMetaInfoClipper. Result callbacks come back through onUpdateSuccess or onUpdateFailure,
 * and onUpdateSuccess redraws the list. Child dialogs report back through fragment results, which
 * are routed by request key in onFragmentResult.
 */
package com.app.bart.ui.parking.addClipperCardNumber

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.ui.parking.addBartEmployeeId.AddBartEmployeeIdFragment
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.ui.parking.paymentMethods.PMRemovalConfirmationDialogFragment
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile

import org.jetbrains.anko.doAsync

class AddClipperCardsFragment : DialogFragment(), View.OnClickListener,
    SavedClipperCardsAdapter.OnCardItemClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener {

    companion object {
        /**
         * Its string form, "116", is one of the fragment result keys that onFragmentResult handles
         * by rereading the card list.
         */
        const val REQUEST_CODE_EDIT_NUMBER = 116
    }

    private lateinit var viewModel: SavedClipperCardsViewModel
    private var loadingDialog: LoadingDialog? = null
    private var profile: UserProfile? = null

    /**
     * Cards shown in the RecyclerView, with the primary card first when it is not already in the
     * additional list. It is rebuilt in setClipperNumbers, and the card limit and the delete rule
     * count its size.
     */
    private val clipperCardsList: ArrayList<String> = ArrayList()

    /**
     * It is non-null only after setClipperListeners or an outside assignment. onUpdateSuccess then
     * reports to clipperListener and closes.
     */
    var programType: String? = null

    interface ClipperAddedInterface {
        fun onClipperAdded(programType: String)
    }

    /**
     * It is lateinit, so it must be set through setClipperListeners before onUpdateSuccess reaches
     * the programType branch.
     */
    lateinit var clipperListener: ClipperAddedInterface
    /**
     * It keeps the tapped card between opening the removal confirmation and receiving its
     * "Clipper" result.
     */
    private var cardIdToDelete: String? = null

    /**
     * The dialog is still shown on failure, so this only hides the spinner. It also unregisters
     * the listener so later UpdateMetaInfo callbacks no longer reach this fragment.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, requireActivity())
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCardSelection(cardData: String) {
        updateClipperNumber(cardData)
    }

    /**
     * The last remaining card cannot be deleted. With one entry, an error is shown instead of the
     * confirmation dialog.
     */
    override fun onDeleteSelection(cardData: String) {
        if (clipperCardsList.size > 1) {
            cardIdToDelete = cardData
            openDeleteConfirmationDialog()
        } else {
            showErrorAlert(getString(R.string.need_atleast_one_clipper))
        }
    }

    private fun openDeleteConfirmationDialog() {
        val pmConfirmationDialogFragment = PMRemovalConfirmationDialogFragment()
        val bundle = Bundle()
        bundle.putString("type", "Clipper")
        pmConfirmationDialogFragment.arguments = bundle
        // The listener is registered on the activity's fragment manager because the confirmation
        // dialog is shown there. Binding it to viewLifecycleOwner ties the registration to this
        // fragment's view lifecycle.
        activity?.supportFragmentManager?.setFragmentResultListener("Clipper", viewLifecycleOwner, this)
        activity?.supportFragmentManager?.let { pmConfirmationDialogFragment.show(it,
            PMRemovalConfirmationDialogFragment::class.java.canonicalName) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // loadingDialog is created before subscribeUI and setListener so that any later handler
        // can use it.
        val view: View = inflater.inflate(R.layout.fragment_add_clipper_number, container, false)
        loadingDialog = LoadingDialog(view.context)
        subscribeUI(view)
        setListener(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs here rather than in onCreateView because setEmployeeId calls requireView,
        // which needs the view that onCreateView returned.
        setEmployeeId()
    }

    private fun subscribeUI(view: View) {
        profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val factory = InjectorUtils.provideSavedClipperCardsViewModelFactory()
        viewModel = ViewModelProvider(this, factory).get(SavedClipperCardsViewModel::class.java)
        val adapter = SavedClipperCardsAdapter(this)
        val rv = view.findViewById<RecyclerView>(R.id.rvClipperCardsAdded)
        rv?.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rvClipperCardsAdded)?.adapter = adapter
        setClipperNumbers(adapter)
    }

    /**
     * Example: clipper_id "A" with additional "B,C" gives [A, B, C]. With additional "A,B" it
     * gives [A, B], because A is already present and is not added twice. Empty entries give an
     * empty list.
     */
    private fun setClipperNumbers(adapter: SavedClipperCardsAdapter?) {
        clipperCardsList.clear()
        val profileData = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val clipper = (profileData?.userMetadata?.get("clipper_id") as? String).orEmpty()
        val clipperIds =
            (profileData?.userMetadata?.get("additional_clipper_ids") as? String).orEmpty()
        if (clipperIds.isNotEmpty()) {
            // split(",") on a non-empty string always returns at least one element, so the
            // isNotEmpty check below always passes.
            val jsonArray = clipperIds.split(",")
            if (jsonArray.isNotEmpty()) {
                clipperCardsList.addAll(jsonArray)
            }
        }

        if (clipper.isNotEmpty()) {

            val isClipperAvailable = clipperCardsList.firstOrNull {
                it == clipper
            }

            if (isClipperAvailable == null) {
                // Index 0 puts the primary card at the top when it is missing from the additional
                // list.
                clipperCardsList.add(0, clipper)
            }

        }

        adapter?.submitList(clipperCardsList)
        adapter?.notifyDataSetChanged()
    }

    private fun setListener(view: View) {
        view.findViewById<TextView>(R.id.tvAddClipperCard)?.setOnClickListener(this)

        view.findViewById<TextView>(R.id.tvBartEmployee)?.setOnClickListener(this)
        // Tapping toolbar navigation closes the dialog. dismissAllowingStateLoss also works after
        // the state has been saved.
        view.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAddClipperCard -> {
                // Adding is allowed only while fewer than five cards are listed. At five, an alert
                // is shown instead.
                if (checkForCards()) {
                    addClipperNmber()
                } else {
                    showAlertClipperNumber()
                }

            }
            R.id.ivClose -> {
                this.dismissAllowingStateLoss()
            }
            // The employee ID dialog reports back under key "1221". onFragmentResult answers that
            // key by closing this dialog too.
            R.id.tvBartEmployee -> {
                val addBartEmployeeIdFragment = AddBartEmployeeIdFragment()
                val bundle = Bundle()
                bundle.putString("type", "1221")
                addBartEmployeeIdFragment.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener("1221", viewLifecycleOwner, this)
                activity?.supportFragmentManager?.let {
                    addBartEmployeeIdFragment.show(
                        it,
                        AddBartEmployeeIdFragment::class.java.name
                    )
                }
            }
        }
    }

    /**
     * The alert is shown in its add-Clipper mode through the isAddClipper flag rather than with an
     * error message.
     */
    private fun showAlertClipperNumber() {
        val addBalanceFragment = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putBoolean("isAddClipper", true)
        addBalanceFragment.arguments = bundle
        activity?.supportFragmentManager?.let { addBalanceFragment.show(it, addBalanceFragment.javaClass.canonicalName) }
    }

    private fun checkForCards(): Boolean {
        return clipperCardsList.size < 5
    }

    /**
     * Keys handled: "116" rereads the list, "Clipper" confirms a pending deletion, and "1221"
     * closes the dialog. Any other key is passed on to the activity's fragment manager with an
     * empty "clipper" value before closing.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        when (requestKey) {
            REQUEST_CODE_EDIT_NUMBER.toString() -> {
                val rvAdapter =
                    requireView().findViewById<RecyclerView>(R.id.rvClipperCardsAdded)?.adapter as? SavedClipperCardsAdapter
                setClipperNumbers(rvAdapter)
            }
            "Clipper" -> {
                // The card is removed from the in-memory list first, so the saved string below no
                // longer contains it.
                if (clipperCardsList.contains(cardIdToDelete)) {
                    (clipperCardsList as java.util.ArrayList<String>).remove(cardIdToDelete)
                }

                val profileData =
                    PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                val clipper = profileData?.userMetadata?.get("clipper_id") as? String ?: ""

                // When the deleted card was the primary, the new first card takes over as primary.
                // Example: [A, B, C] with A deleted gives clipper_id "B" and additional "B,C". An
                // emptied list clears clipper_id.
                if (clipperCardsList.size > 0) {
                    if (cardIdToDelete == clipper) {
                        profileData?.userMetadata?.put("clipper_id", clipperCardsList[0])
                    }
                } else {
                    profileData?.userMetadata?.put("clipper_id", "")
                }

                // It joins the remaining cards with commas, starting a new string from the first
                // card.
                var clipperCardsListUpdated = ""
                clipperCardsList.forEachIndexed { index, s ->
                    clipperCardsListUpdated =
                        if (clipperCardsListUpdated.isEmpty()) clipperCardsList[index] else "$clipperCardsListUpdated,${clipperCardsList[index]}"
                }
                profileData?.userMetadata?.put("additional_clipper_ids", clipperCardsListUpdated)
                profileData?.let {
                    PrefsManager.get().save("PREF_PROFILE_DATA_UPDATED", it)
                }
                // The listener is registered before the update call so that the success or failure
                // callback reaches this fragment.
                UpdateMetaInfo.setUpdateSuccessListener(this)
                UpdateMetaInfo.updateMetaInfoClipper(requireActivity())
            }
            "1221" -> {
                this.dismissAllowingStateLoss()
            }
            else -> {
                activity?.supportFragmentManager?.setFragmentResult(requestKey, bundleOf("clipper" to ""))
                this.dismissAllowingStateLoss()
            }
        }
    }

    private fun addClipperNmber() {
        // It reads the typed number. isValidate shows its own alert and stops the add when the
        // number fails a check.
        val text = requireView().findViewById<EditText>(R.id.etClipperNumber)?.text.toString()
        if (isValidate(text)) {
            loadingDialog?.setLoading(true, requireActivity())

            // Profile editing and the update call run in an Anko background task. The UI work
            // comes back through runOnUiThread in the callbacks.
            doAsync {
                val profileData =
                    PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                val clipper = profileData?.userMetadata?.get("clipper_id") as? String ?: ""

                // The new number becomes the primary card right away. The old primary is kept in
                // the additional list below.
                profileData?.userMetadata?.put("clipper_id", text)

                val clipperIds =
                    (profileData?.userMetadata?.get("additional_clipper_ids") as? String).orEmpty()
                val clipperList = ArrayList<String>()
                if (clipperIds.isNotEmpty()) {
                    val jsonArray = clipperIds.split(",")
                    if (jsonArray.isNotEmpty()) {
                        clipperList.addAll(jsonArray)
                    }
                }
                if (clipper.isNotEmpty()) {
                    val clipperAvailable = clipperList.firstOrNull {
                        it == clipper
                    }
                    // The old primary is appended at the end if it is missing from the additional
                    // list.
                    if (clipperAvailable == null) {
                        clipperList.add(clipper)
                    }
                }
                val isClipperAvailable = clipperList.firstOrNull {
                    it == text
                }
                // Example: primary "A", additional "B", new "N". This gives [B] then [B, A], then
                // N is inserted first, so the result is "N,B,A" with clipper_id "N".
                if (isClipperAvailable == null) {
                    clipperList.add(0, text)
                }
                var clipperCardsListUpdated = ""
                clipperList.forEachIndexed { index, s ->
                    clipperCardsListUpdated =
                        if (index == 0) clipperList[index] else "$clipperCardsListUpdated,${clipperList[index]}"
                }
                profileData?.userMetadata?.put("additional_clipper_ids", clipperCardsListUpdated)
                // The edited profile is saved under the "_UPDATED" key, while every read in this
                // class uses "PREF_PROFILE_DATA".
                PrefsManager.get().save("PREF_PROFILE_DATA_UPDATED", profileData)
                UpdateMetaInfo.setUpdateSuccessListener(this@AddClipperCardsFragment)
                UpdateMetaInfo.updateMetaInfoClipper(requireActivity())
            }
        }
    }

    /**
     * Both values are set together, so a non-null programType here means clipperListener is also
     * initialized.
     */
    fun setClipperListeners(listener: ClipperAddedInterface, type: String) {
        programType = type
        clipperListener = listener
    }

    private fun updateClipperNumber(text: String) {
        val profileData = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val clipperCurrent = profileData?.userMetadata?.get("clipper_id") as? String ?: ""
        // Choosing the card that is already primary does nothing: there is no spinner and no
        // update.
        if (clipperCurrent != text) {
            loadingDialog?.setLoading(true, requireActivity())
            val clipperList = ArrayList<String>()
            doAsync {
                profileData?.userMetadata?.put("clipper_id", text)
                val clipperIds =
                    (profileData?.userMetadata?.get("additional_clipper_ids") as? String).orEmpty()

                if (clipperIds.isNotEmpty()) {
                    val jsonArray = clipperIds.split(",")
                    if (jsonArray.isNotEmpty()) {
                        clipperList.addAll(jsonArray)
                    }
                }

                // The previous primary is appended if the additional list lacks it, so it stays
                // selectable. Example: primary "A", additional "B", choose "B". This gives "B,A"
                // with clipper_id "B".
                val isClipperAvailable = clipperList.firstOrNull {
                    it == clipperCurrent
                }
                if (isClipperAvailable == null) {
                    clipperList.add(clipperCurrent)
                }
                var clipperCardsListUpdated = ""
                clipperList.forEachIndexed { index, s ->
                    clipperCardsListUpdated =
                        if (index == 0) clipperList[index] else "$clipperCardsListUpdated,${clipperList[index]}"
                }
                profileData?.userMetadata?.put("additional_clipper_ids", clipperCardsListUpdated)
                PrefsManager.get().save("PREF_PROFILE_DATA_UPDATED", profileData)
                UpdateMetaInfo.setUpdateSuccessListener(this@AddClipperCardsFragment)
                UpdateMetaInfo.updateMetaInfoClipper(requireActivity())
            }
        }

    }

    /**
     * The checks run in order. An empty entry, fewer than 10 characters (for example, 9 digits), a
     * match in the additional list, or a match with the primary each show one alert and return
     * false.
     */
    private fun isValidate(text: String): Boolean {
        val listBart: ArrayList<String> = ArrayList()
        val pd = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val clipper = pd?.userMetadata?.get("clipper_id") as? String ?: ""
        val bartId = pd?.userMetadata?.get("additional_clipper_ids") as? String ?: ""
        if (bartId.isNotEmpty()) {
            val jsonArray = bartId.split(",")
            if (jsonArray.isNotEmpty()) {
                listBart.addAll(jsonArray)
            }
        }
        if (text.isEmpty()) {
            showErrorAlert(getString(R.string.enter_clipper_number))
            return false
        } else if (text.length < 10) {
            showErrorAlert(getString(R.string.enter_valid_id))
            return false
        } else if (listBart.firstOrNull { it == text } != null) {
            showErrorAlert(getString(R.string.clipper_already_added))
            return false
        } else if (clipper == text) {
            showErrorAlert(getString(R.string.clipper_already_added))
            return false

        }
        return true
    }

    /**
     * It shows AlertPaymentMethods with an "error" argument, and that dialog displays the message.
     */
    private fun showErrorAlert(error: String) {
        val addBalanceFragment = AlertPaymentMethods()
        val bundle = Bundle()
        bundle.putString("error", error)
        addBalanceFragment.arguments = bundle
        activity?.supportFragmentManager?.let { addBalanceFragment.show(it,
            AlertPaymentMethods::class.java.canonicalName) }
    }

    /**
     * The update callback can come from another thread. Views and LiveData values are changed
     * inside runOnUiThread.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, requireActivity())
            // It clears the input and rebuilds the list from "PREF_PROFILE_DATA", so the list
            // matches whatever that entry holds at this point.
            requireView().findViewById<EditText>(R.id.etClipperNumber)?.text?.clear()
            val rvAdapter =
                requireView().findViewById<RecyclerView>(R.id.rvClipperCardsAdded)?.adapter as? SavedClipperCardsAdapter
            setClipperNumbers(rvAdapter)
            // These LiveData values notify other screens observing BartApp that login, payment and
            // Clipper data changed.
            BartApp.backLiveData.value =
                LiveDataModelValue("updateLogin", false)
            BartApp.updatePaymentAndClipperLiveData.value =
                "updatePaymentAndClipper"
            // When opened with type "REQUEST_CODE_EDIT_NUMBER" and at least one card is listed, it
            // reports "REQUEST_CODE_INVALID_STALL_NUMBER" to the activity and closes before the
            // listener branch below runs.
            if (this.arguments?.containsKey("type") == true) {
                if (this.arguments?.getString("type") == "REQUEST_CODE_EDIT_NUMBER") {
                    if (!clipperCardsList.isNullOrEmpty()) {
                        activity?.supportFragmentManager?.setFragmentResult("REQUEST_CODE_INVALID_STALL_NUMBER", bundleOf("clipper" to ""))
                        this.dismissAllowingStateLoss()
                        return@runOnUiThread
                    }
                }
            }

            val programsType = programType
            // With no programType, the dialog stays open after a successful update so the user can
            // keep managing cards.
            if (programsType != null) {
                clipperListener.onClipperAdded(programsType)
                dismissAllowingStateLoss()
                return@runOnUiThread
            }

        }
    }

    /**
     * With a saved employee ID, the text reads "<label>:<id>" in bold from the ID onward.
     * Otherwise it shows the employee prompt, bolded from the "click here" text.
     */
    private fun setEmployeeId() {
        val pd = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val employeeId = pd?.userMetadata?.get("bart_employee_id") as? String ?: ""
        // The movement method is set on the same view the click listener in setListener uses.
        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.movementMethod =
            LinkMovementMethod()
        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.text = if (employeeId.isNotEmpty()) {
            spanBoldClick(
                getString(R.string.bart_employee_id) + ":" + employeeId,
                employeeId
            )
        } else {
            spanBoldClick(getString(R.string.if_you_are_a_bart_employee_click_here),
                    getString(R.string.click_here))
        }

    }

    /**
     * The bold span starts at the first occurrence of s1 and runs to the end of s.
     * SPAN_EXCLUSIVE_INCLUSIVE extends it over text typed at its end.
     */
    private fun spanBoldClick(s: String, s1: String): CharSequence {
        val spannableString = SpannableStringBuilder(s)
        try {
            spannableString.setSpan(StyleSpan(Typeface.BOLD),
                    s.indexOf(s1), s.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        } catch (e: Exception) {
            // s1 not found in s: the text stays without bold styling
        }

        return spannableString
    }

    override fun onStart() {
        super.onStart()
        // The dim amount is set to zero and FLAG_DIM_BEHIND is cleared so the screen behind is not
        // darkened.
        val params = dialog?.window?.attributes
        params?.dimAmount = 0f
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.window?.attributes = params
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the window to draw the status bar color
        // set below.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        dialog?.window?.statusBarColor =
            ContextCompat.getColor(requireContext(), R.color.black)
    }
}
