/*
 * Shows a full-screen dialog that lists history items 20 per page, with back and forward arrows, a
 * date-sort toggle and a strip of page numbers. When the view is created, the fragment sets up the
 * list and header, reads the stored profile and token, and registers itself as the token-renewal
 * listener. It then builds the view model, sets its defaults, attaches observers and asks for a
 * token renewal. A successful renewal triggers the first fetch through onUpdateSuccess, and
 * fetches only run when the "isCarpool" argument is present. The click handlers, observers and
 * page strip all share currentPage and totalItems.
 */
package com.app.bart.ui.parking.transactionHistory

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.NoDataFoundView
import com.app.bart.model.parking.HistoryDataItem
import com.app.bart.model.parking.PaginationItem
import com.app.bart.model.parking.ResponseTransactionHistory
import com.app.bart.ui.parking.paymentMethods.AlertPaymentMethods
import com.app.bart.utils.InjectorUtils
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.app.bart.utils.displayApiError
import com.auth0.android.result.UserProfile
import java.util.Calendar
import kotlin.math.ceil

/**
 * Receives token-renewal results from UpdateMetaInfo and row taps from the history adapter.
 */
class CarpoolWarningsHistoryDialogFragment : DialogFragment(), UpdateMetaInfo.OnUpdateSuccessListener, CarpoolWarningsHistoryAdapter.OnClickDetails {

    private lateinit var viewModel: TransactionHistoryViewModel
    private var ssoId: String = ""
    /**
     * Zero-based page index. A fetch uses currentPage * LIMIT as its offset.
     */
    private var currentPage: Long = 0
    /**
     * Holds the total number of items on the server. The observers copy it from a successful
     * response only while it is still 0, so the first non-zero total is kept for the rest of the
     * dialog's life.
     */
    private var totalItems: Long = 0
    private lateinit var apiToken: String
    private lateinit var userName: String
    /**
     * Set to true when the arguments hold the "isCarpool" key, whatever its value. It decides
     * whether fetches run and which headers and tap action are used.
     */
    private var isCarpool = false

    companion object {
        /**
         * Page size. It drives the fetch offset, the forward-arrow bound and the page count.
         */
        const val LIMIT = 20
        object SortOrder {
            const val SORT_ASC = "ASC"
            const val SORT_DESC = "DESC"
        }
    }

    /**
     * When isCarpool is false, opens a receipt dialog with the item under "ARG_SUMMARY". Otherwise
     * it opens AlertPaymentMethods with the item's reason under "error", using an empty string
     * when the item or its reason is null. Neither path runs when the fragment has no activity.
     */
    override fun onClickHistory(historyData: HistoryDataItem?, isCarpool: Boolean) {
        if (isCarpool.not()) {
            val receiptDetailsDialogFragment = ReceiptDetailsDialogFragment()
            val bundle = Bundle().apply {
                putParcelable("ARG_SUMMARY", historyData)
            }
            receiptDetailsDialogFragment.arguments = bundle

            activity?.let {
                receiptDetailsDialogFragment.show(it.supportFragmentManager, receiptDetailsDialogFragment.javaClass.canonicalName)
            }
        } else {
            activity?.let {
                AlertPaymentMethods()
                    .apply {
                        arguments = Bundle().apply {
                            putString("error", historyData?.reason ?: "")
                        }
                    }
                    .show(it.supportFragmentManager,
                        AlertPaymentMethods::class.java.name)
            }
        }
    }

    /**
     * Called after a token renewal, possibly off the main thread. It moves to the UI thread and
     * reloads the current page only if the fragment is still attached. This is how the first page
     * gets loaded.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.let { mContext ->
            mContext.runOnUiThread {
                if (context != null) {
                    getDataHistory()
                }
            }
        }
    }

    /**
     * Shows the renewal-failure toast on the UI thread, and only while a context exists.
     */
    override fun onUpdateFailure() {
        activity?.let { mContext ->
            mContext.runOnUiThread {
                context?.let {
                    Toast.makeText(it, getString(R.string.cant_update_token), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style must be set here, before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Removes the dim behind the dialog and paints the status bar black, so the dialog looks
        // like a full screen.
        dialog?.window?.apply {
            val layoutParams = attributes
            layoutParams?.dimAmount = 0.0f
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            attributes = layoutParams
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ContextCompat.getColor(requireContext(), R.color.black)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            if (it.containsKey("isCarpool")) {
                isCarpool = true
            }
        }
        return inflater.inflate(R.layout.layout_warning_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setAdapter needs isCarpool from onCreateView. The listener must be registered before
        // subscribeUI calls renewToken, so the success callback reaches this fragment.
        setAdapter(view)
        setSSOID(view)
        UpdateMetaInfo.setUpdateSuccessListener(this)
        subscribeUI()
    }

    private fun setAdapter(view: View) {
        // Does nothing on the first page. Otherwise it steps back one page, moves the highlight in
        // the strip and refetches.
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            if (currentPage >= 1) {
                currentPage -= 1
                setPageSelected()
                getDataHistory()
            }
        }
        requireView().findViewById<ImageView>(R.id.ivFroward).setOnClickListener {
            // For example, with 45 items on page 1, (1+1)*20 = 40 < 45, so page 2 (items 40–44)
            // loads. On page 2, 60 < 45 is false, so the tap is ignored.
            if (((currentPage + 1) * LIMIT) < totalItems) {
                currentPage += 1
                setPageSelected()
                getDataHistory()
            }
        }

        // Toggles the stored sort order between DESC and ASC, swaps the arrow icon and restarts
        // from page 0.
        requireView().findViewById<TextView>(R.id.tvDate).setOnClickListener {

            val adapter = requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter
            // The toggle is ignored only when an adapter is attached and its list is empty.
            if (adapter == null || adapter.itemCount != 0) {


                if (viewModel.selectedSortOrder.value == SortOrder.SORT_DESC) {
                    viewModel.selectedSortOrder.value = SortOrder.SORT_ASC
                    requireView().findViewById<TextView>(R.id.tvDate).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_drop_up_black_24dp, 0, 0, 0)
                    currentPage = 0
                    setPageSelected()
                    getDataHistory()
                } else {
                    viewModel.selectedSortOrder.value = SortOrder.SORT_DESC
                    requireView().findViewById<TextView>(R.id.tvDate).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0)
                    currentPage = 0
                    setPageSelected()
                    getDataHistory()
                }
            }
        }
        // The adapter reports row taps back to onClickHistory, together with its carpool flag.
        val mAdapter = CarpoolWarningsHistoryAdapter(this, isCarpool)
        requireView().findViewById<RecyclerView>(R.id.rvHistory).layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter = mAdapter
    }


    /**
     * Only the carpool mode fetches anything. For example, page 3 requests offset 60.
     */
    private fun getDataHistory() {
        if (isCarpool) {
            viewModel.getWarningHistory(currentPage * LIMIT)
        }
    }

    /**
     * Relabels the column headers and title for carpool mode. It then loads the profile and API
     * token from PrefsManager and sets up the greeting and the toolbar close action.
     */
    private fun setSSOID(view: View) {
        if (isCarpool) {
            requireView().findViewById<TextView>(R.id.tvAmount)?.text = view.context?.getString(R.string.reason_warning)
            requireView().findViewById<TextView>(R.id.tvItem)?.text = view.context?.getString(R.string.status_warning)
            requireView().findViewById<TextView>(R.id.tvTitle)?.text = view.context?.getString(R.string.parking_warnings)
        }

        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        ssoId = profile?.id ?: ""
        // apiToken is lateinit and must be assigned before getWishText reads it a few lines below.
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        // Joins the first_name and last_name metadata with a space. When both are missing this
        // gives a single space, and with no profile it gives an empty string.
        userName = if (profile != null) {
            (profile.userMetadata?.get("first_name")?.let { it as String } ?: "") + " " +
                    (profile.userMetadata?.get("last_name")?.let { it as String } ?: "")
        } else ""

        requireView().findViewById<TextView>(R.id.tvWishes)?.text = getWishText(getTimeOfDay())
        requireView().findViewById<Toolbar>(R.id.toolbarHistory)?.setNavigationOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    private fun subscribeUI() {

        val factory = InjectorUtils.provideTransactionHistoryViewModelFactory()
        // The view model is scoped to this fragment.
        viewModel = ViewModelProvider(this, factory)
                .get(TransactionHistoryViewModel::class.java)

        /*
        * Set initials
        * */
        viewModel.selectedProgramType.value = "5AM"
        // New lists start sorted DESC, and the first tap on the date header switches to ASC.
        viewModel.selectedSortOrder.value = SortOrder.SORT_DESC


        /*
      * Set transaction history observer
      * */
        setTransactionHistoryObserver()

        /*
        * Set warnings history observer
        */
        setWarningsHistoryObserver()

        if (context != null) {
            // Once the renewal succeeds, onUpdateSuccess loads the first page.
            UpdateMetaInfo.renewToken(activity, false, null)
        }
    }

    /**
     * Maps the response status to the screen. Status 2 shows the loader. Status 1 adds the items,
     * shows the list and records the total once. Status 3 shows the API error text. Status 5
     * renews the token, which refetches on success. Status 6 shows the empty message, and status 4
     * shows a connection error. Any other status uses the data as a message.
     */
    private fun setTransactionHistoryObserver() {
        viewModel.transactionHistoryLiveData.observe(viewLifecycleOwner, Observer { responseTransactionHistory ->
            when {
                responseTransactionHistory?.status == 2 -> {
                    setFlipper(true, getString(R.string.no_transations))
                }
                responseTransactionHistory?.status == 1 -> {
                    val res = responseTransactionHistory.data as ResponseTransactionHistory
                    addItemsToAdapter(res.data ?: arrayListOf())
                    setFlipper(false, getString(R.string.no_transations))
                    // The total and the page strip are built only once, so later pages do not
                    // rebuild the strip.
                    if (totalItems == 0L) {
                        totalItems = res.total?.toLong() ?: 0L
                        setBottomPaginationAdapter()
                    }
                }
                responseTransactionHistory?.status == 3 -> {
                    val errorMsg = activity?.displayApiError(responseTransactionHistory.data as String)
                    setFlipper(false, errorMsg
                            ?: getString(R.string.no_transations))
                }

                responseTransactionHistory?.status == 5 -> {
                    context?.let {
                        UpdateMetaInfo.renewToken(activity, false, null)
                    }
                }
                responseTransactionHistory?.status == 6 -> {
                    setFlipper(false, getString(R.string.no_transations))
                }
                responseTransactionHistory?.status == 4 -> {
                    setFlipper(false, getString(R.string.error_cannot_connect))
                    Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }
                else -> {
                    setFlipper(false, responseTransactionHistory?.data as String)
                    Toast.makeText(context, responseTransactionHistory?.data as String, Toast.LENGTH_LONG).show()
                }

            }

        })
    }

    /**
     * Handles the warnings stream the same way as the transaction observer, but with the
     * no-warnings text.
     */
    private fun setWarningsHistoryObserver() {
        viewModel.warningsHistoryLiveData.observe(viewLifecycleOwner, Observer { responseWarningsHistory ->
            when {
                responseWarningsHistory?.status == 2 -> {
                    setFlipper(true, getString(R.string.no_warnings))
                }
                responseWarningsHistory?.status == 1 -> {
                    val res = responseWarningsHistory.data as ResponseTransactionHistory
                    addItemsToAdapter(res.data ?: arrayListOf())
                    setFlipper(false, getString(R.string.no_warnings))
                    if (totalItems == 0L) {
                        totalItems = res.total?.toLong() ?: 0L
                        setBottomPaginationAdapter()
                    }
                }
                responseWarningsHistory?.status == 3 -> {
                    val errorMsg = activity?.displayApiError(responseWarningsHistory.data as String)
                    setFlipper(false, errorMsg
                            ?: getString(R.string.no_warnings))
                }

                responseWarningsHistory?.status == 5 -> {
                    context?.let {
                        UpdateMetaInfo.renewToken(activity, false, null)
                    }
                }
                responseWarningsHistory?.status == 6 -> {
                    setFlipper(false, getString(R.string.no_warnings))
                }
                responseWarningsHistory?.status == 4 -> {
                    setFlipper(false, getString(R.string.error_cannot_connect))
                    Toast.makeText(context, getString(R.string.error_cannot_connect), Toast.LENGTH_LONG).show()
                }
                else -> {
                    setFlipper(false, responseWarningsHistory?.data as String)
                    Toast.makeText(context, responseWarningsHistory?.data as String, Toast.LENGTH_LONG).show()
                }

            }

        })
    }

    /**
     * Builds the page strip from the total. For example, 45 items gives ceil(45/20) = 3 pages,
     * labelled 1–3, with page currentPage+1 marked as selected. When the total is 0, the strip is
     * hidden.
     */
    private fun setBottomPaginationAdapter() {
        if (totalItems > 0) {
            requireView().findViewById<RelativeLayout>(R.id.llNumbering).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rvNumbering).layoutManager = LinearLayoutManager(requireView().findViewById<RecyclerView>(R.id.rvNumbering).context, RecyclerView.HORIZONTAL, false)
            val adapter = BottomPaginationAdapter()
            requireView().findViewById<RecyclerView>(R.id.rvNumbering).adapter = adapter
            val pageCount = ceil(totalItems.toDouble() / LIMIT).toLong()
            val list = arrayListOf<PaginationItem>()
            for (n in 1..pageCount) {
                list.add(PaginationItem(n, currentPage == n - 1))
            }
            adapter.addItems(list)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.llNumbering).visibility = View.GONE
        }

    }

    /**
     * Rebuilds the strip so only the new current page is marked. The safe cast skips the update
     * until setBottomPaginationAdapter has installed the adapter. The scroll target is currentPage
     * + 1; for example, page 0 scrolls to position 1.
     */
    private fun setPageSelected() {
        val pageCount = ceil(totalItems.toDouble() / LIMIT).toLong()
        val list = arrayListOf<PaginationItem>()
        for (n in 1..pageCount) {
            list.add(PaginationItem(n, currentPage == (n - 1)))
        }
        (requireView().findViewById<RecyclerView>(R.id.rvNumbering).adapter as? BottomPaginationAdapter)?.addItems(list)
        requireView().findViewById<RecyclerView>(R.id.rvNumbering).scrollToPosition(currentPage.toInt() + 1)
    }

    /**
     * Relies on setAdapter having installed a CarpoolWarningsHistoryAdapter.
     */
    private fun addItemsToAdapter(data: ArrayList<HistoryDataItem>) {
        val mAdapter = requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter
        (mAdapter as CarpoolWarningsHistoryAdapter).addItems(data)
    }

    /**
     * Flipper child 0 is the loader, 1 is the list and 2 is the empty view with the message. The
     * empty check reads the adapter's item count, so the observers add items before calling this.
     */
    private fun setFlipper(isLoading: Boolean, msg: String?) {
        when {
            isLoading -> {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperTHistory).displayedChild = 0
            }
            requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter != null &&
                    requireView().findViewById<RecyclerView>(R.id.rvHistory).adapter?.itemCount == 0 -> {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperTHistory).displayedChild = 2
                requireView().findViewById<NoDataFoundView>(R.id.noData).setMessage(msg ?: "")
            }
            else -> requireView().findViewById<ViewFlipper>(R.id.viewFlipperTHistory).displayedChild = 1
        }
    }

    /**
     * Code 0 gives morning, 2 gives noon and anything else gives evening.
     */
    private fun getWishText(timeOfDay: Int): CharSequence {
        val wish = when (timeOfDay) {
            0 -> getStringWishWithName(getString(R.string.good_morning))
            2 -> getStringWishWithName(getString(R.string.good_noon))
            else -> getStringWishWithName(getString(R.string.good_evening))
        }
        return wish
    }

    /**
     * The user's name is added only when an API token is stored.
     */
    private fun getStringWishWithName(wishWithoutName: String): String {
        return if (apiToken.isNotEmpty()) "$wishWithoutName $userName" else wishWithoutName
    }

    /**
     * Hours 0–11 return 0, 12–15 return 2, and 16–23 return 1. For example, 14:00 gives 2 (noon)
     * and 18:00 gives 1 (evening).
     */
    private fun getTimeOfDay(): Int {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        return when (hour) {
            in 0..11 -> 0
            in 12..15 -> 2
            else -> 1
        }
    }

}
