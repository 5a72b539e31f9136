/*
 * Shows a full-screen dialog with a paged list of transactions, or of parking warnings when the
 * arguments contain "isCarpool", and lets the user export one month of transactions as a PDF.
 * onCreateView wires the click handlers, reads the stored profile, creates the view model and
 * attaches the LiveData observers. Each page, sort or filter change updates currentPage and calls
 * getDataHistory, which asks the view model for the rows at skip = currentPage * LIMIT. The
 * observers fill the list, switch between the loading, list and empty views, and build the page
 * numbers once totalItems is known. An export first calls the view model's PDF endpoint for the
 * chosen month, and on success hands the same query to DownloadManager; a receiver registered with
 * the view reports completion by matching downloadID.
 */
package com.app.bart.ui.parking.transactionHistory

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.MonthsModel
import com.app.bart.model.parking.HistoryDataItem
import com.app.bart.model.parking.PaginationItem
import com.app.bart.model.parking.ResponseTransactionHistory
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.app.bart.utils.getToken
import com.app.bart.utils.showDialogMessage
import com.auth0.android.result.UserProfile
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.math.ceil
import okhttp3.ResponseBody

/**
 * Implements three callbacks: token renewal results from UpdateMetaInfo, row taps from
 * TransactionHistoryAdapter, and month picks from MonthsAdapter.
 */
class TransactionHistoryDialogFragment : DialogFragment(), UpdateMetaInfo.OnUpdateSuccessListener,
    TransactionHistoryAdapter.OnClickDetails, MonthsAdapter.monthSelectorInterface {

    /**
     * Set in setSSOID from the stored profile's id, or to an empty string when no profile is
     * stored.
     */
    private var ssoId: String? = null
    /**
     * Assigned in setSSOID from PREF_API_TOKEN, with an empty string as the fallback.
     */
    private lateinit var apiToken: String
    private lateinit var userName: String
    /**
     * Becomes true when the arguments contain the key "isCarpool", whatever its value. It must be
     * set before setAdapter and setSSOID run, because both read it.
     */
    private var isCarpool: Boolean = false
    private lateinit var viewModel: TransactionHistoryViewModel
    /**
     * Zero-based page index. The skip sent to the server is currentPage * LIMIT, so page 2 asks
     * for rows from 40 on.
     */
    private var currentPage: Long = 0
    /**
     * 0 means "not yet known". The first successful response sets it, and it drives the page count
     * and the forward-button bound.
     */
    private var totalItems: Long = 0
    /**
     * Created in onCreateView and used only for the PDF buffer request.
     */
    private var loadingDialog: LoadingDialog? = null
    lateinit var monthsAdapter: MonthsAdapter
    /**
     * Remembered by onMonthSelected so that the PDF success branch can start the file download for
     * the same month.
     */
    lateinit var selectedMonth: MonthsModel
    /**
     * Id returned by DownloadManager.enqueue. Until a download is queued it stays 0, which the
     * receiver's -1 fallback can never match.
     */
    var downloadID: Long = 0
    /**
     * Sent as transaction_type. The filter popup sets it together with filter, and it starts empty
     * to pair with filter "ALL".
     */
    var transactionType: String = ""

    lateinit var downloadManager: DownloadManager

    var futureStudioIconFile: File? = null
    /**
     * Sent as payment_type. The codes are chosen by position in openSchedulePicker.
     */
    private var filter: String = "ALL"

    /**
     * DownloadManager broadcasts completion for every download in the system, so only the id this
     * fragment queued produces a message.
     */
    private val onDownloadComplete = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context?, intent: Intent) {
            //Fetching the download id received with the broadcast
            val id: Long = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            //Checking if the received broadcast is for our enqueued download by matching download id
            if (downloadID == id) {
                // The broadcast can arrive after the fragment has detached. requireContext would
                // throw in that case, so the context is checked first.
                if (this@TransactionHistoryDialogFragment.context != null)
                    requireContext().showDialogMessage(getString(R.string.download_completed)
                    )
            }
        }
    }

    /**
     * Transaction rows open the receipt details with the item parcelled under ARG_SUMMARY. Warning
     * rows open AlertPaymentMethods with the reason under "error", using an empty string when the
     * item or the reason is null. Nothing opens when the activity is gone.
     */
    override fun onClickHistory(historyData: HistoryDataItem?, isCarpool: Boolean) {
        if (!isCarpool) {
            val fragment = ReceiptDetailsDialogFragment()
            val bundle = Bundle()
            bundle.putParcelable("ARG_SUMMARY", historyData)
            fragment.arguments = bundle
            activity?.supportFragmentManager?.let { fragment.show(it, fragment::class.java.canonicalName) }
        } else {
            val fragment = AlertPaymentMethods()
            val bundle = Bundle()
            bundle.putString("error", historyData?.reason ?: "")
            fragment.arguments = bundle
            activity?.supportFragmentManager?.let {
                fragment.show(
                    it,
                    AlertPaymentMethods::class.java.name
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it is in onCreate and not
        // in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is removed before the fragment puts the inflated layout into the
        // dialog, because window features cannot change once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setAdapter uses the passed view directly. Its requireView calls run only inside click
        // handlers, which fire after the view has been returned and attached.
        return inflater.inflate(R.layout.layout_transaction_history, container, false)?.also {
            arguments?.let {
                if (it.containsKey("isCarpool")) {
                    isCarpool = true
                }
            }
            setAdapter(it)
            setSSOID(it)
            // This registration lets a token renewal report back through onUpdateSuccess, which
            // reloads the current page.
            UpdateMetaInfo.setUpdateSuccessListener(this)
            // The fragment makes no direct first request. The first page loads when the renewal
            // started in subscribeUI reports success through onUpdateSuccess.
            subscribeUI()
            loadingDialog = LoadingDialog(it.context)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered with the activity and removed in onDestroyView, so the receiver lives exactly
        // as long as this view.
        activity?.registerReceiver(
            onDownloadComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

        // The order of these labels must match the position cases in openSchedulePicker, because
        // the filter codes are picked by index.
        val listItems = ArrayList<String>()

        listItems.add(getString(R.string.all))
        listItems.add(getString(R.string.parking_wallet_payment))
        listItems.add(getString(R.string.parking_wallet_refill))
        listItems.add(getString(R.string.single_payment))
        listItems.add(getString(R.string.refund_payment))
        requireView().findViewById<LinearLayout>(R.id.llFilterType).setOnClickListener {
            openSchedulePicker(listItems)
        }
        // The label starts at "All" to match the initial filter "ALL" and the empty
        // transactionType.
        requireView().findViewById<TextView>(R.id.tvFilterTypeName)
            .setText(getString(R.string.all))
    }

    override fun onDestroyView() {
        // The receiver registered in onViewCreated goes with the view.
        activity?.unregisterReceiver(onDownloadComplete)
        super.onDestroyView()
    }

    private fun openSchedulePicker(listItems: List<String>) {
        // The popup is themed through a wrapper context and anchored under the filter row.
        val wrapper: Context = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = ListPopupWindow(wrapper)
        // The adapter is null if the activity is already gone, in which case the popup shows no
        // rows.
        popup.setAdapter(
            activity?.let {
                ArrayAdapter(
                    it,
                    R.layout.support_simple_spinner_dropdown_item,
                    listItems
                )
            }
        )
        popup.setModal(true)
        popup.anchorView = requireView().findViewById(R.id.llFilterType)
        popup.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popup.setOnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            popup.dismiss()
            requireView().findViewById<TextView>(R.id.tvFilterTypeName)
                .setText(listItems[position])
            // Position mapping: 0 gives ALL with no type, 1 gives PP/Payment, 2 gives PR/Payment,
            // 3 gives SP/Payment, and 4 gives an empty filter with type Refund. Any other position
            // falls back to ALL.
            when (position) {
                1 -> {
                    filter = "PP"
                    transactionType = "Payment"
                }
                2 -> {

                    filter = "PR"
                    transactionType = "Payment"

                }
                3 -> {
                    filter = "SP"
                    transactionType = "Payment"
                }
                4 -> {
                    filter = ""
                    transactionType = "Refund"
                }
                else -> {
                    filter = "ALL"
                    transactionType = ""
                }
            }
            // A new filter changes the result set, so paging restarts at the first page before
            // reloading, and the total is counted again from the new first response.
            currentPage = 0
            totalItems = 0
            // With totalItems at 0, the page count is ceil(0 / 20) = 0 and the range 1..0 is
            // empty, so the page numbers are cleared until the next response rebuilds them.
            setPageSelected()
            getDataHistory()
        }
        popup.show()
    }

    /**
     * Builds the month picker entries for the current month and the eleven months before it,
     * newest first. Each entry pairs a "MMMM yyyy" label with a "yyyy-MM-dd" date.
     */
    fun setUpMonthAdapter() {
        monthsAdapter = MonthsAdapter(this@TransactionHistoryDialogFragment)
        val sdf = SimpleDateFormat("MMMM yyyy")
        val sdf2 = SimpleDateFormat("yyyy-MM-dd")
        val currentTime = Date()
        val listMonths = arrayListOf<MonthsModel>()
        val currentMonthYear = sdf.format(currentTime)
        val currentDateUpload = sdf2.format(currentTime)

        val sdf1 = SimpleDateFormat("MMMM yyyy")
        val sdf22 = SimpleDateFormat("yyyy-MM-dd")
        // The calendar ends on today's date. The loop then steps back one month at a time.
        val mycal = Calendar.getInstance()
        val d1 = sdf1.parse(currentMonthYear) as Date
        mycal.time = d1
        val d12 = sdf22.parse(currentDateUpload) as Date
        mycal.time = d12

        // Calendar.add clamps the day of the month. A 31st becomes the 30th in a 30-day month and
        // stays clamped on later steps. Only the date string shows the day; the label uses month
        // and year only.
        for (i in 1..12) {
            val date1 = sdf1.format(mycal.time)
            val date2 = sdf22.format(mycal.time)
            listMonths.add(MonthsModel(date1, date2))
            mycal.add(Calendar.MONTH, -1)
        }
        println(listMonths)
        monthsAdapter.addItems(listMonths)
        requireView().findViewById<RecyclerView>(R.id.rvMonthSlots).adapter = monthsAdapter
    }

    /**
     * apiCall true asks the view model for the PDF buffer, whose success branch calls back here
     * with false. false queues the actual file download with DownloadManager. Both paths send the
     * same month range.
     */
    override fun onMonthSelected(month: MonthsModel, apiCall: Boolean) {
        selectedMonth = month
        // Hides the month picker overlay as soon as a month is picked.
        requireView().findViewById<RelativeLayout>(R.id.rltvMonths).visibility = View.GONE

        val cal: Calendar = Calendar.getInstance()
        val f = SimpleDateFormat("MMMM yyyy")
        // The label is parsed with the same "MMMM yyyy" pattern it was formatted with, so the
        // parsed date falls on the first of that month.
        val date1 = month.dateIn3?.let { f.parse(it) } as Date
        cal.time = date1
        cal.add(Calendar.MONTH, 0)
        // The actual minimum and maximum days give the month's bounds. For a 30-day month the
        // strings end in -01 and -30, and a leap-year February ends in -29.
        cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE))
        val firstDate = cal.time
        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE))
        val lastDate = cal.time

        val sdf2 = SimpleDateFormat("yyyy-MM-dd")

        val firstDateString = sdf2.format(firstDate)
        val lastDateString = sdf2.format(lastDate)

        Log.e("DateFirstLast", "$firstDateString $lastDateString")
        if (apiCall) {
            // The buffer request always starts at skip 0 and carries the current filter and
            // transactionType.
            viewModel.getPDFFileBuffer(0, filter, transactionType, firstDateString, lastDateString)
        } else {
            val parkingBaseUrl =
                FirebaseRemoteConfig.getInstance().getString("parking_base_url")
            // The query repeats the filter, type and month range of the buffer request, and sorts
            // by timeStamp in descending order.
            val datePickUrl =
                "reports/user/transactions/history/download?limit=$LIMIT&skip=0&sortOrder=DESC&sortBy=timeStamp&payment_type=$filter&transaction_type=$transactionType&date_from=$firstDateString&date_to=$lastDateString"
            // DownloadManager makes the HTTP request itself, so the stored token has to travel as
            // an Authorization header on the request.
            val TOKEN = getToken(PrefsManager.get().getString("PREF_API_TOKEN", ""))
            downloadManager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(parkingBaseUrl + datePickUrl)
            val request: DownloadManager.Request = DownloadManager.Request(uri)
            request.addRequestHeader("Authorization", TOKEN)
            request.setTitle(getString(R.string.app_name) + getString(R.string.transaction_pdf))
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            request.setMimeType("application/pdf")
            // The file goes to the app's own external Downloads folder. The month's string form
            // and the current time in milliseconds go into the name, so repeated exports do not
            // collide.
            request.setDestinationInExternalFilesDir(
                requireContext(),
                Environment.DIRECTORY_DOWNLOADS,
                "transaction_receipt_${month}_${System.currentTimeMillis()}.pdf"
            )
            // The returned id is what onDownloadComplete compares against to show the completion
            // message.
            downloadID = downloadManager.enqueue(request)
            // A duration of 0 is Toast.LENGTH_SHORT.
            Toast.makeText(requireContext(), getString(R.string.download_in_progress), 0).show()


        }


    }

    /**
     * Shows a rationale dialog, and its OK button starts the permission request.
     */
    private fun showExplanation(
        title: String,
        message: String,
        permission: String,
        permissionRequestCode: Int
    ) {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(title)
            .setMessage(message)
            .setPositiveButton(
                R.string.ok
            ) { _, _ -> requestPermission(permission, permissionRequestCode) }
        builder.create().show()
    }

    /**
     * The request goes through the activity, so the result is delivered to the activity's
     * onRequestPermissionsResult and not to this fragment.
     */
    private fun requestPermission(permissionName: String, permissionRequestCode: Int) {
        ActivityCompat.requestPermissions(requireActivity(), arrayOf(permissionName), permissionRequestCode)
    }

    /**
     * Wires the paging, sort and download controls and attaches the history adapter. Everything
     * else here reads the view only at click time.
     */
    private fun setAdapter(view: View) {
        view.findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            // Going back stops at page 0.
            if (currentPage >= 1) {
                currentPage--
                setPageSelected()
                getDataHistory()
            }
        }
        view.findViewById<ImageButton>(R.id.btnDownload).setOnClickListener {
            // On API 28 and later the month picker opens without a check. On API 23 to 27
            // WRITE_EXTERNAL_STORAGE must be granted first (0 is PERMISSION_GRANTED), or the app
            // shows a rationale or requests it with code 1. Below 23, permissions are granted at
            // install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                requireView().findViewById<RelativeLayout>(R.id.rltvMonths).visibility = View.VISIBLE
                setUpMonthAdapter()

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == 0
                ) {
                    requireView().findViewById<RelativeLayout>(R.id.rltvMonths).visibility =
                        View.VISIBLE


                    setUpMonthAdapter()

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    showExplanation(
                        "Permission Needed", "Rationale",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 1
                    )
                } else {
                    requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        1
                    )
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rltvMonths).visibility = View.VISIBLE
                setUpMonthAdapter()
            }
        }

        // Tapping the overlay outside a month closes the picker without a selection.
        view.findViewById<RelativeLayout>(R.id.rltvMonths).setOnClickListener {
            view.findViewById<RelativeLayout>(R.id.rltvMonths).visibility = View.GONE
        }

        view.findViewById<ImageView>(R.id.ivFroward).setOnClickListener {

            // Going forward is allowed only while a later page exists. With totalItems 45, page 1
            // moves on because 2 * 20 = 40 < 45, but page 2 stops because 60 is not below 45.
            if (((currentPage + 1) * LIMIT) < totalItems) {
                currentPage++
                setPageSelected()
                getDataHistory()
            }

        }

        view.findViewById<TextView>(R.id.tvDate).setOnClickListener {
            // Sorting toggles only when the list has rows. It writes the new order to the view
            // model's selectedSortOrder, flips the arrow icon and reloads from page 0, keeping
            // totalItems.
            if (view.findViewById<RecyclerView>(R.id.rvHistory).adapter?.itemCount != 0) {
                val sortOrder = viewModel.selectedSortOrder.value
                if (sortOrder == SortOrder.SORT_DESC) {
                    viewModel.selectedSortOrder.value = SortOrder.SORT_ASC
                    view.findViewById<TextView>(R.id.tvDate)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_arrow_drop_up_black_24dp,
                            0,
                            0,
                            0
                        )
                    currentPage = 0
                    setPageSelected()
                    getDataHistory()
                } else {
                    viewModel.selectedSortOrder.value = SortOrder.SORT_DESC
                    view.findViewById<TextView>(R.id.tvDate)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.drawable.ic_arrow_drop_down_black_24dp,
                            0,
                            0,
                            0
                        )
                    currentPage = 0
                    setPageSelected()

                    getDataHistory()
                }
            }
        }

        // isCarpool must already be set, because the adapter is built with it and the flag is not
        // passed again later.
        val adapter = TransactionHistoryAdapter(this, isCarpool)
        view.findViewById<RecyclerView>(R.id.rvHistory)
            .setLayoutManager(LinearLayoutManager(view.context, RecyclerView.VERTICAL, false))
        view.findViewById<RecyclerView>(R.id.rvHistory).adapter = adapter
    }


    /**
     * Picks the endpoint from isCarpool. Both use skip = currentPage * LIMIT, for example 2 * 20 =
     * 40.
     */
    private fun getDataHistory() {
        if (isCarpool) {
            viewModel.getWarningHistory(skip = currentPage * LIMIT)
        } else {
            viewModel.getTransactionHistory(currentPage * LIMIT, filter, transactionType)
        }
    }

    /**
     * For warnings, the column headers and the title are relabelled before any data arrives.
     */
    private fun setSSOID(view: View) {
        if (isCarpool) {
            view.findViewById<TextView>(R.id.tvAmount)?.text =
                view.context?.getString(R.string.reason_warning)
            view.findViewById<TextView>(R.id.tvItem)?.text =
                view.context?.getString(R.string.status_warning)
            view.findViewById<TextView>(R.id.tvTitle)?.text =
                view.context?.getString(R.string.parking_warnings)
        }
        val profile: UserProfile? =
            PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        ssoId = profile?.getId() ?: ""
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        // A missing name part becomes an empty string. Only a first name therefore gives that name
        // followed by a space, and no profile gives "".
        userName = profile?.let {
            val firstName = (profile.userMetadata?.get("first_name") ?: "") as String
            val lastName = (profile.userMetadata?.get("last_name") ?: "") as String
            "$firstName $lastName"
        } ?: ""

        view.findViewById<Toolbar>(R.id.toolbarHistory)?.apply {
            setNavigationOnClickListener {
                // dismissAllowingStateLoss closes the dialog even after the activity has saved its
                // state, where dismiss would throw.
                dismissAllowingStateLoss()
            }
        }
    }




    /**
     * The view model is scoped to this fragment through ViewModelProvider(this), so it survives a
     * configuration change while the observers are re-attached to each new view.
     */
    private fun subscribeUI() {
        val viewModelFactory =
            InjectorUtils.provideTransactionHistoryViewModelFactory()
        viewModel = ViewModelProvider(this, viewModelFactory)
            .get(TransactionHistoryViewModel::class.java)
        viewModel.selectedProgramType.value = "5AM"
        viewModel.selectedSortOrder.value = SortOrder.SORT_DESC

        //Get transaction history result
        setTransactionHistoryObserver()
        //Get warnings history result
        setWarningsHistoryObserver()

        if (this.context != null) {
            // This renewal is what triggers the first load, through onUpdateSuccess.
            UpdateMetaInfo.renewToken(activity, false, null)
        }
    }

    // Response status codes: 1 success, 2 loading, 3 API error, 4 no connection, 5 token expired, 6 no data
    private fun setTransactionHistoryObserver() {
        // Status 2 shows the spinner. Status 1 fills the list, and null data is treated as an
        // empty list.
        viewModel.transactionHistoryLiveData.observe(viewLifecycleOwner, Observer {
            if (it?.status == 2) {
                val message = getString(R.string.no_transations)
                setFlipper(true, message)
            } else if (it?.status == 1) {
                val resp = it.data as ResponseTransactionHistory
                addItemsToAdapter(resp.data ?: arrayListOf())
                val message = getString(R.string.no_transations)
                setFlipper(false, message)
                // totalItems is taken from the first successful response and then stays fixed
                // until a filter change resets it. Page and sort loads do not recount it, and the
                // bottom pagination is built here.
                if (totalItems == 0L) {
                    totalItems = resp.total?.toLong() ?: 0
                    setBottomPaginationAdapter()
                }
            } else if (it?.status == 3) {
                // Uses the text from displayApiError, or falls back to "no transactions" when the
                // activity is gone or nothing is returned.
                val errorMsg =
                    activity?.displayApiError(it.data as String)
                    ?: getString(R.string.no_transations)
                setFlipper(false, errorMsg)
            } else if (it?.status == 5) {
                // On an expired token the token is renewed, and onUpdateSuccess then repeats the
                // current page request.
                if (this.context != null) {
                    UpdateMetaInfo.renewToken(activity, false, null)
                }
            } else if (it?.status == 6) {
                val message = getString(R.string.no_transations)
                setFlipper(false, message)
            } else if (it?.status == 4) {
                // A lost connection is shown both in the empty view (when the list is empty) and
                // as a long toast.
                val message = getString(R.string.error_cannot_connect)
                setFlipper(false, message)
                Toast.makeText(
                    context,
                    getString(R.string.error_cannot_connect),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // Any other status, including a null value, counts as a server error.
                val message = getString(R.string.server_errror)
                setFlipper(false, message)
                Toast.makeText(context, getString(R.string.server_errror), Toast.LENGTH_LONG)
                    .show()
            }
        })

        // The loading dialog is shown for status 2 and hidden in every other branch, so each
        // outcome closes it before showing a message.
        viewModel.pdfBufferLiveData.observe(viewLifecycleOwner, Observer {
            if (it?.status == 2) {
                loadingDialog?.setLoading(true, activity)
            } else if (it?.status == 1) {
                loadingDialog?.setLoading(false, activity)
                // This re-enters onMonthSelected with apiCall false, which hands the file to
                // DownloadManager for the same month. A success replayed to a re-created dialog,
                // where no month was picked yet, downloads nothing.
                if (::selectedMonth.isInitialized) onMonthSelected(selectedMonth, false)
            } else if (it?.status == 3) {
                loadingDialog?.setLoading(false, activity)
                val errorMsg =
                    activity?.displayApiError(it.data as String, isShowMsg = false)

                requireContext().showDialogMessage(errorMsg)


            } else if (it?.status == 5) {
                loadingDialog?.setLoading(false, activity)
                if (this.context != null) {
                    UpdateMetaInfo.renewToken(activity, false, null)
                }
            } else if (it?.status == 6) {
                loadingDialog?.setLoading(false, activity)
                val message = getString(R.string.no_transations)
                requireContext().showDialogMessage(message)

            } else if (it?.status == 4) {
                loadingDialog?.setLoading(false, activity)
                requireContext().showDialogMessage(getString(R.string.error_cannot_connect))
            } else {
                loadingDialog?.setLoading(false, activity)
                val message = getString(R.string.server_errror)
                requireContext().showDialogMessage(message)
            }

        })
    }
    private fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {
            val filename: String = System.currentTimeMillis().toString() + ".pdf"

            var inputStream: InputStream? = null
            val path: String? = requireContext().getExternalFilesDir(null)?.parent
            futureStudioIconFile = File(
                path + File.separator + filename
            )
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(63109)
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()

                outputStream = FileOutputStream(futureStudioIconFile)

                Toast.makeText(requireContext(), getString(R.string.downloadiing__), 0).show()
                while (true) {
                    val read: Int = inputStream.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d("TAG", "file download: $fileSizeDownloaded of $fileSize")
                    if (fileSizeDownloaded == fileSize) {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.downloaded_s, filename),
                            0
                        ).show()
                    }
                }
                outputStream.flush()
                outputStream.fd.sync()
                return true
            } catch (e: IOException) {
                return false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }


    private fun setWarningsHistoryObserver() {
        // Mirrors the transaction observer but uses the warning texts. Both share totalItems and
        // currentPage.
        viewModel.warningsHistoryLiveData.observe(viewLifecycleOwner, Observer {
            if (it?.status == 2) {
                val message = getString(R.string.no_warnings)
                setFlipper(true, message)
            } else if (it?.status == 1) {
                val resp = it.data as ResponseTransactionHistory
                addItemsToAdapter(resp.data ?: arrayListOf())
                val message = getString(R.string.no_warnings)
                setFlipper(false, message)
                if (totalItems == 0L) {
                    totalItems = resp.total?.toLong() ?: 0
                    setBottomPaginationAdapter()
                }
            } else if (it?.status == 3) {
                val errorMsg =
                    activity?.displayApiError(it.data as String)
                    ?: getString(R.string.no_warnings)
                setFlipper(false, errorMsg)
            } else if (it?.status == 5) {
                if (this.context != null) {
                    UpdateMetaInfo.renewToken(activity, false, null)
                }
            } else if (it?.status == 6) {
                val message = getString(R.string.no_warnings)
                setFlipper(false, message)
            } else if (it?.status == 4) {
                val message = getString(R.string.error_cannot_connect)
                setFlipper(false, message)
                Toast.makeText(
                    context,
                    getString(R.string.error_cannot_connect),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val message = it?.data as String
                setFlipper(false, message)
                Toast.makeText(context, message, Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * Creates a fresh numbering adapter. The page count is ceil(totalItems / 20), so 45 items give
     * pages 1, 2 and 3, with page currentPage + 1 marked as selected. The row is hidden when
     * totalItems is 0.
     */
    private fun setBottomPaginationAdapter() {
        if (totalItems > 0) {
            requireView().findViewById<RelativeLayout>(R.id.llNumbering).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvNumbering)
                .setLayoutManager(
                    LinearLayoutManager(
                        requireView().findViewById<RecyclerView>(R.id.rvNumbering).context,
                        RecyclerView.HORIZONTAL, false
                    )
                )
            val adapter = BottomPaginationAdapter()
            requireView().findViewById<RecyclerView>(R.id.rvNumbering).adapter = adapter
            val listPagination = arrayListOf<PaginationItem>()
            val pages = ceil(totalItems / LIMIT.toDouble()).toLong()
            for (i in 1..pages) {
                // Page numbers shown to the user start at 1, while currentPage starts at 0, hence
                // the i - 1.
                val item = PaginationItem(i, currentPage == i - 1)
                listPagination.add(item)
            }
            adapter.addItems(listPagination)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.llNumbering).visibility =
                View.GONE
        }
    }

    /**
     * Rebuilds the whole numbering list to move the selection. The safe cast makes this a no-op
     * before setBottomPaginationAdapter has attached an adapter.
     */
    private fun setPageSelected() {
        val listPagination = arrayListOf<PaginationItem>()
        val pages = ceil(totalItems / LIMIT.toDouble()).toLong()
        for (i in 1..pages) {
            val item = PaginationItem(i, currentPage == i - 1)
            listPagination.add(item)
        }
        (requireView().findViewById<RecyclerView>(R.id.rvNumbering).adapter as? BottomPaginationAdapter)?.addItems(
            listPagination
        )
        // Scrolls to index currentPage + 1, the number after the selected one, so the next page
        // number is in view as well.
        requireView().findViewById<RecyclerView>(R.id.rvNumbering)
            .scrollToPosition((currentPage + 1).toInt())
    }

    /**
     * The cast relies on setAdapter having attached a TransactionHistoryAdapter to rvHistory.
     */
    private fun addItemsToAdapter(itemList: ArrayList<HistoryDataItem>) {
        (requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter as TransactionHistoryAdapter).addItems(
            itemList
        )
    }

    /**
     * Flipper children: 0 is loading, 1 is the list and 2 is the empty view. The message appears
     * only when the list has no rows, so a failed reload keeps showing the rows already loaded.
     */
    private fun setFlipper(isLoading: Boolean, msg: String) {
        if (isLoading) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipperTHistory).displayedChild = 0
        } else {
            if (requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter?.itemCount == 0) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperTHistory).displayedChild = 2
                requireView().findViewById<NoDataFoundView>(R.id.noData)
                    .setMessage(msg)
            } else {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperTHistory).displayedChild = 1
            }
        }
    }

    // Time of day: 0 = morning, 1 = evening, 2 = afternoon
    private fun getWishText(timeOfDay: Int): CharSequence {
        return when (timeOfDay) {
            0 -> getStringWishWithName(getString(R.string.good_morning))
            2 -> getStringWishWithName(getString(R.string.good_noon))
            else -> getStringWishWithName(getString(R.string.good_evening))
        }
    }

    private fun getStringWishWithName(wishWithoutName: String): String {
        return if (apiToken.isNotEmpty()) "$wishWithoutName $userName" else wishWithoutName
    }

    private fun getTimeOfDay(): Int {
        val hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when (hourOfDay) {
            in 0..11 -> 0
            in 12..15 -> 2
            else -> 1
        }
    }

    /**
     * The reload runs on the UI thread. The context check skips it once the fragment is detached.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            if (this.context != null)
                getDataHistory()
        }
    }

    /**
     * The failure toast is posted the same way and guarded against detachment.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            if (this.context != null)
                Toast.makeText(
                    context,
                    getString(R.string.cant_update_token),
                    Toast.LENGTH_LONG
                ).show()
        }
    }

    /**
     * The dialog's window exists only once the dialog is started, so the window styling is applied
     * here and not in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = dialog
        var lp: WindowManager.LayoutParams? = null
        if (dialog?.window != null) {
            lp = dialog.window?.attributes
        }
        // Setting dimAmount to 0 and clearing FLAG_DIM_BEHIND keep the screen behind from
        // darkening. Writing the attributes back applies the change.
        lp?.dimAmount = 0.0F
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog?.window?.attributes = lp
        //Let the window draw the system bar backgrounds.
        dialog?.window?.addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )

        //Get Color from resource
        val colorToSet = ContextCompat.getColor(
            requireContext(),
            R.color.black
        )
        // statusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set on the
        // window, which is added above.
        dialog?.window?.let {
            it.statusBarColor = colorToSet
        }
    }

    companion object {
        /**
         * Page size for both lists. It is also the divisor in the page-count and forward-button
         * math, and the limit in the download URL.
         */
        const val LIMIT = 20

        /**
         * String values written to the view model's selectedSortOrder and toggled by the date
         * header.
         */
        object SortOrder {
            const val SORT_DESC = "DESC"
            const val SORT_ASC = "ASC"
        }
    }

}
