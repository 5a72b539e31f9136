/*
 * Shows a full-screen dialog where the user types a seven-character employee ID as a four-part and
 * a three-part field, confirms it in two more fields, or removes the stored ID. The cached
 * UserProfile in PrefsManager prefills the fields and decides whether the delete link is visible.
 * Add and delete clicks call SavedClipperCardsViewModel. Two LiveData observers react to each
 * response status: they update the cached profile, post to BartApp LiveData, send a fragment
 * result keyed by the "type" argument and dismiss. On status 5 the fragment registers with
 * UpdateMetaInfo and renews the token with code 104 or 105, and onUpdateSuccess then replays the
 * matching request.
 */
package com.app.bart.ui.parking.addBartEmployeeId

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.LiveDataModelValue
import com.app.bart.model.parking.RequestEmployeeId
import com.app.bart.model.parking.ResponseProfile
import com.app.bart.ui.parking.addClipperCardNumber.SavedClipperCardsViewModel
import com.app.bart.ui.parking.parkingFillDetails.InvalidStallNumberDialogFragment
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile

class AddBartEmployeeIdFragment : DialogFragment(),View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener{
    /**
     * Created in onCreateView and shown or hidden by every request and observer branch, so it must
     * exist before the observers fire.
     */
    private var loadingDialog: LoadingDialog?=null
    private var profile: UserProfile?=null
    private var ssoId: String=""
    /**
     * Assigned in subscribeUI, which onCreateView runs before both observers are attached, because
     * the observers read this property.
     */
    private lateinit var viewModel: SavedClipperCardsViewModel

    /**
     * Hides the loader and unregisters this listener on the main thread via runOnUiThread; nothing
     * is retried, so the dialog stays open for another attempt.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false,activity)
            UpdateMetaInfo.setUpdateSuccessListener(null)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_bart_employee, container, false)
        loadingDialog = LoadingDialog(view.context)
        val profile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        ssoId = profile?.id ?: ""
        // The order matters: subscribeUI assigns viewModel, and setObserver and setDeleteObserver
        // read it.
        subscribeUI(view)
        setListener(view)
        setObserver()
        setDeleteObserver()

        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because it uses requireView(), which has no view
        // until onCreateView has returned.
        setEmployeeNumbers()
    }

    private fun subscribeUI(view: View) {
        profile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val factory = InjectorUtils.provideSavedClipperCardsViewModelFactory()
        viewModel = ViewModelProvider(
            this,
            factory
        ).get(SavedClipperCardsViewModel::class.java)

    }

    private fun setEmployeeNumbers() {
        val profile =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        // Reads the metadata value only if it is a String; a missing profile, missing key or
        // non-String value all become "", which takes the hidden-delete branch.
        val bartEmpId = profile?.userMetadata?.get("bart_employee_id") as? String ?: ""
        if (bartEmpId.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.tvDeleteEmployeeId).visibility = View.VISIBLE
            // Splits the stored ID into characters 0–3 and 4–6, e.g. "1234567" becomes "1234" and
            // "567", and relies on the seven-character length that validateEmployeeId enforces
            // before saving.
            requireView().findViewById<EditText>(R.id.etBartEmployeeNumberPart1).setText(bartEmpId.subSequence(0, 4))
            requireView().findViewById<EditText>(R.id.etBartEmployeeNumberPart2).setText(bartEmpId.subSequence(4, 7))
            requireView().findViewById<EditText>(R.id.etConfirmBartEmployeeNumberPart1).setText(bartEmpId.subSequence(0, 4))
            requireView().findViewById<EditText>(R.id.etConfirmBartEmployeeNumberPart2).setText(bartEmpId.subSequence(4, 7))
        }else{
            // With no stored ID there is nothing to delete, so the link is removed from the
            // layout.
            requireView().findViewById<TextView>(R.id.tvDeleteEmployeeId).visibility = View.GONE
        }

    }
    private fun setListener(view: View) {
        view.findViewById<TextView>(R.id.tvAddEmployeeId).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tvDeleteEmployeeId).setOnClickListener(this)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvAddEmployeeId -> {
                // Joins the trimmed halves, so "1234 " and " 567" give "1234567"; the confirm pair
                // below is built the same way.
                val bartEmployeeId=requireView().findViewById<EditText>(R.id.etBartEmployeeNumberPart1).text.toString().trim()+
                        requireView().findViewById<EditText>(R.id.etBartEmployeeNumberPart2).text.toString().trim()
                val confirmBartEmployeeId=requireView().findViewById<EditText>(R.id.etConfirmBartEmployeeNumberPart1).text.toString().trim()+
                        requireView().findViewById<EditText>(R.id.etConfirmBartEmployeeNumberPart2).text.toString().trim()
                // The request is sent only when every check passes; otherwise validateEmployeeId
                // has already shown the error dialog.
                if (validateEmployeeId(bartEmployeeId,confirmBartEmployeeId)) {
                    addEmployeeNumber(bartEmployeeId)

                }
            }

            R.id.tvDeleteEmployeeId -> {
                deleteEmployeeNumber()
            }

            R.id.ivClose -> dismissAllowingStateLoss()
        }
    }

    /**
     * Checks the cases in order and stops at the first failure: empty ID, length other than 7,
     * empty confirmation, then mismatch. Each failure shows an InvalidStallNumberDialogFragment
     * with the message under "error" and returns false. The mismatch case reuses the
     * check_employee_id_length string.
     */
    private fun validateEmployeeId(
        employeeId:String,
        employeeIdConfirm:String,
    ):Boolean{
        when {
            employeeId.isEmpty() -> {

                val bartEmployeeNumberMsg = InvalidStallNumberDialogFragment()
                val bundle = Bundle()
                bundle.putString("error", getString(R.string.enter_employee_id))
                bartEmployeeNumberMsg.arguments = bundle
                // Registers this fragment for the error dialog's result on the activity's manager,
                // bound to viewLifecycleOwner so it is dropped with the view; registering the same
                // key again replaces the earlier listener.
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "REQUEST_CODE_INVALID_STALL_NUMBER",
                    viewLifecycleOwner, this
                )
                activity?.supportFragmentManager?.let {
                    bartEmployeeNumberMsg.show(
                        it,
                        InvalidStallNumberDialogFragment::class.java.canonicalName
                    )
                }
                return false
            }
            // Counts the joined, trimmed characters: "123" plus "45" gives length 5 and fails
            // here, while "1234" plus "5678" gives 8 and also fails.
            employeeId.length !=7 -> {
                val bartEmployeeNumberMsg = InvalidStallNumberDialogFragment()
                val bundle = Bundle()
                bundle.putString(
                    "error",
                    getString(R.string.check_employee_id_length)
                )
                bartEmployeeNumberMsg.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "REQUEST_CODE_INVALID_STALL_NUMBER",
                    viewLifecycleOwner, this
                )
                activity?.supportFragmentManager?.let {
                    bartEmployeeNumberMsg.show(
                        it,
                        InvalidStallNumberDialogFragment::class.java.canonicalName
                    )
                }
                return false
            }
            employeeIdConfirm.isEmpty() -> {

                val bartEmployeeNumberMsg = InvalidStallNumberDialogFragment()
                val bundle = Bundle()
                bundle.putString("error", getString(R.string.invalid_bart_employee_number_msg))
                bartEmployeeNumberMsg.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "REQUEST_CODE_INVALID_STALL_NUMBER",
                    viewLifecycleOwner, this
                )
                activity?.supportFragmentManager?.let {
                    bartEmployeeNumberMsg.show(
                        it,
                        InvalidStallNumberDialogFragment::class.java.canonicalName
                    )
                }
                return false
            }

            // Reached only when both strings are non-empty and the ID is exactly seven characters,
            // so any difference here is a confirmation mismatch.
            employeeIdConfirm!=employeeId -> {
                val bartEmployeeNumberMsg = InvalidStallNumberDialogFragment()
                val bundle = Bundle()
                bundle.putString(
                    "error",
                    getString(R.string.check_employee_id_length)
                )
                bartEmployeeNumberMsg.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "REQUEST_CODE_INVALID_STALL_NUMBER",
                    viewLifecycleOwner, this
                )
                activity?.supportFragmentManager?.let {
                    bartEmployeeNumberMsg.show(
                        it,
                        InvalidStallNumberDialogFragment::class.java.canonicalName
                    )
                }
                return false
            }
        }

        return true
    }

    /**
     * Shows the loader before the call; the observer's status branches decide when it is hidden
     * again.
     */
    private fun addEmployeeNumber(employeeId: String) {
        loadingDialog?.setLoading(true,activity)
        viewModel.addEmployeeId(RequestEmployeeId(employeeId))
    }
    private fun deleteEmployeeNumber() {
        loadingDialog?.setLoading(true,activity)
        viewModel.deleteEmployeeId()
    }

    /**
     * Called after UpdateMetaInfo renews the token. It re-reads the edit fields at that moment, so
     * the retried add sends whatever is currently typed, not the value that first failed.
     */
    override fun onUpdateSuccess(data:Any?) {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false,activity)
            // 104 is the code passed to renewToken by the add observer, anything else retries the delete
            if(data==104){
                viewModel.addEmployeeId(RequestEmployeeId(requireView().findViewById<EditText>(R.id.etBartEmployeeNumberPart1).text.toString().trim()+
                        requireView().findViewById<EditText>(R.id.etBartEmployeeNumberPart2).text.toString().trim()))
            }else{
                viewModel.deleteEmployeeId()
            }

        }

    }

    private fun setObserver() {
        // Statuses handled: 2 shows the loader; 1 is the success path; 3 shows an API error; 5
        // triggers token renewal; 4 shows a connection toast; 6 only hides the loader; any other
        // status toasts response.data.
        viewModel.addEmployeeIDMutableLiveData.observe(
            viewLifecycleOwner,
            { response ->
                when (response?.status) {
                    2 -> {
                        loadingDialog?.setLoading(true,activity)
                    }
                    1 -> {
                        loadingDialog?.setLoading(false,activity)
                        val updatedProfile =
                            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                        // Takes the saved ID from the response's ResponseProfile metadata; if data
                        // is not a ResponseProfile or the field is null, it stores "", which hides
                        // the delete link next time.
                        updatedProfile?.userMetadata?.put(
                            "bart_employee_id",
                            response?.data.let {
                                (it as? ResponseProfile)?.userMetadata?.bartEmployeeId ?: ""
                            }
                        )
                        // Persisting the updated profile is what lets setEmployeeNumbers prefill
                        // the fields the next time this dialog opens.
                        updatedProfile?.let { PrefsManager.get().save("PREF_PROFILE_DATA", it) }
                        BartApp.clipperIDLiveData.value = "Clipper added"
                        // The result key comes from the "type" argument, or "" when none was
                        // passed; the empty Bundle only signals completion.
                        activity?.supportFragmentManager?.setFragmentResult(
                            arguments?.getString("type") ?: "", Bundle()
                        )
                        // dismissAllowingStateLoss avoids an exception if the observer fires after
                        // the activity has saved its state.
                        dismissAllowingStateLoss()

                    }

                    3 -> {
                        loadingDialog?.setLoading(false,activity)
                        // Expects response.data to be a String for this status; the cast fails on
                        // any other type.
                        activity?.displayApiError((response.data as String))
                    }
                    5 -> {
                        loadingDialog?.setLoading(true,activity)
                        // The listener must be set before renewToken so that the callback lands in
                        // onUpdateSuccess, which replays the add because of code 104.
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        // Token renewal starts only while the fragment still has a context, so a
                        // detached fragment does not start it.
                        context?.let {
                            UpdateMetaInfo.renewToken(activity, false, 104)
                        }
                    }
                    6 -> {
                        loadingDialog?.setLoading(false,activity)
                    }
                    4 -> {
                        loadingDialog?.setLoading(false,activity)

                        Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                    }

                    else -> {
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(context, (response?.data as String), Toast.LENGTH_LONG).show()
                    }
                }
            }
        )
    }

    /**
     * Mirrors setObserver for delete requests, with 105 as the renewal code so onUpdateSuccess
     * takes its delete branch.
     */
    private fun setDeleteObserver() {
        viewModel.deleteEmployeeIDMutableLiveData.observe(
            viewLifecycleOwner,
            Observer { response ->
                when (response?.status) {
                    2 -> {
                        loadingDialog?.setLoading(true,activity)
                    }
                    1 -> {
                        loadingDialog?.setLoading(false,activity)
                        val profile =
                            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
                        // Clears the stored ID rather than removing the key, so setEmployeeNumbers
                        // reads "" and hides the delete link.
                        profile?.userMetadata?.put("bart_employee_id", "")

                        profile?.let { PrefsManager.get().save("PREF_PROFILE_DATA", it) }
                        // Unlike the add path, a successful delete also posts "updateLogin" with
                        // false on backLiveData.
                        BartApp.backLiveData.value = LiveDataModelValue("updateLogin",false)
                        BartApp.clipperIDLiveData.value = "Clipper deleted"
                        activity?.supportFragmentManager?.setFragmentResult(
                            arguments?.getString("type") ?: "", Bundle()
                        )
                        dismissAllowingStateLoss()
                    }

                    3 -> {
                        loadingDialog?.setLoading(false,activity)
                        activity?.displayApiError((response.data as String))
                    }
                    5 -> {
                        loadingDialog?.setLoading(true,activity)
                        UpdateMetaInfo.setUpdateSuccessListener(this)
                        context?.let {
                            UpdateMetaInfo.renewToken(activity, false, 105)
                        }
                    }
                    6 -> {
                        loadingDialog?.setLoading(false,activity)
                    }
                    4 -> {
                        loadingDialog?.setLoading(false,activity)
                        Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()                    }

                    else -> {
                        loadingDialog?.setLoading(false, activity)
                        Toast.makeText(context, (response?.data as String), Toast.LENGTH_LONG).show()
                    }
                }
            }
        )
    }



    /**
     * Window attributes are changed in onStart because the dialog window exists by then. Dimming
     * is removed, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so the black statusBarColor is
     * applied.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        val params = window?.attributes
        params?.dimAmount = 0.0f
        window?.run {
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = params
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)
        }
    }

    /**
     * Runs when the error dialog sends its result; the key and bundle are ignored. It moves focus
     * to the first confirmation field and forces the soft keyboard so the user can retype.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        requireView().findViewById<EditText>(R.id.etConfirmBartEmployeeNumberPart1)?.let {
            it.requestFocus()
        }
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            InputMethodManager.HIDE_IMPLICIT_ONLY
        )
    }
    

}
