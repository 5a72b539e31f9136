/*
 * Shows the user's points progress arc and a filterable history list that switches between a
 * trips-and-points tab and an offers tab. Views are wired in onViewCreated, where adapters are
 * built before setData attaches click handlers and LiveData observers from
 * RewardsHistoryViewModel. Every load goes through checkExpiryAndDoNeedFull. It either fetches
 * history for the current tab right away, or starts UpdateMetaInfo.renewToken and waits for
 * onUpdateSuccess to try again. Filter dialogs send their values back as fragment results under
 * keys "1011" and "1012", and onFragmentResult stores them in the filter fields that every later
 * history request reads.
 */
package com.app.bart.ui.myBart.tripRewards.history

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.bartRewards.offers.PointValues
import com.app.bart.model.bartRewards.offers.Points
import com.app.bart.ui.myBart.tripRewards.history.filters.DateFilterDialogFragment
import com.app.bart.ui.myBart.tripRewards.history.filters.PointsFilterDialogFragment
import com.app.bart.ui.myBart.tripRewards.navigators.OnRedeemButtonClick
import com.app.bart.utils.compareExpiry
import com.app.bart.utils.UpdateMetaInfo
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.events.DecoEvent

/**
 * Acts as its own listener for both token renewal and filter dialog results, so both kinds of
 * callback lead back to checkExpiryAndDoNeedFull.
 */
class RewardsHistoryFragment : Fragment(), UpdateMetaInfo.OnUpdateSuccessListener, FragmentResultListener {

    /**
     * Both adapters are rebuilt by every setAdapter call, so a tab switch starts with empty lists;
     * the history observers add items to whichever instance is current.
     */
    private lateinit var adapterRewardsHistory: RewardsTripHistoryAdapter
    private lateinit var adapterOffersHistory: OffersHistoryAdapter
    /**
     * Holds REWARDS_HISTORY or OFFERS_HISTORY and keeps its value while the fragment instance
     * lives, so a view rebuilt for the same instance reopens on the last tab.
     */
    private var currentFragmentVisible = REWARDS_HISTORY
    private lateinit var mRewardsHistoryViewModel: RewardsHistoryViewModel
    /**
     * Created in initFilterFragments; shown while a token renewal runs and hidden by either
     * renewal callback.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * The same dialog instances are reused for every open, which is why the click handlers check
     * isVisible before calling show.
     */
    private var dialog: PointsFilterDialogFragment? = null
    private var dialogDateFilter: DateFilterDialogFragment? = null
    /**
     * Null means no bound; onFragmentResult sets these from the points dialog, and every history
     * request passes them on.
     */
    private var maxPoints: Int? = null
    private var minPoints: Int? = null
    /**
     * Date bounds as strings from the date dialog, sent both to history requests and back into the
     * dialog's arguments when it reopens.
     */
    private var maxDate: String = ""
    private var minDate: String = ""
    /**
     * Set by the host through initRedeemButtonInterface; the redeem click does nothing while it is
     * null.
     */
    private var onRedeemButtonClick: OnRedeemButtonClick? = null
    // The last points and history LiveData observed, whose observers go before a new load's.
    private var pointsData: LiveData<*>? = null
    private var historyData: LiveData<*>? = null

    companion object {
        /**
         * The two values currentFragmentVisible can take.
         */
        const val REWARDS_HISTORY = 0
        const val OFFERS_HISTORY = 1
    }

    /**
     * Runs after renewal succeeds. The work is posted to the UI thread because it touches views,
     * and the history load is retried through checkExpiryAndDoNeedFull. If the fragment has no
     * activity, nothing runs.
     */
    override fun onUpdateSuccess(data: Any?) {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, requireActivity())
            checkExpiryAndDoNeedFull()
        }
    }

    /**
     * On failure only the loading indicator is hidden, and no load is retried.
     */
    override fun onUpdateFailure() {
        activity?.runOnUiThread {
            loadingDialog?.setLoading(false, requireActivity())

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.layout_points_history, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialogs and the loading indicator are made before setData, because its click
        // handlers and checkExpiryAndDoNeedFull use them.
        initFilterFragments()
        // LiveData delivers only to STARTED owners, and the view lifecycle is not started yet
        // here, so this callback runs after mRewardsHistoryViewModel below is assigned. It then
        // repeats setData on each points change.
        BartApp.pointsChangeLiveData.observe(viewLifecycleOwner) {
            setData()
        }
        val factory: ViewModelProvider.Factory =
            RewardsHistoryViewModel.Factory(
                (view.context as Activity).application,
                RewardsHistoryRepository.getInstance()
            )
        // The adapters must exist before any history observer calls addItems on them.
        setAdapter()
        mRewardsHistoryViewModel =
            ViewModelProvider(this, factory).get(RewardsHistoryViewModel::class.java)

        // This observer and the ones below are tied to the view lifecycle, so they are removed
        // with the view and their requireView() calls never run after onDestroyView.
        mRewardsHistoryViewModel.loading.observe(viewLifecycleOwner) {
            // Child 0 shows while loading and child 1 once loading ends; the history observers
            // move to child 2 when rows arrive.
            if (it == true) {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperHistory)?.displayedChild = 0
            } else {
                requireView().findViewById<ViewFlipper>(R.id.viewFlipperHistory)?.displayedChild = 1
            }
        }
        // Either unauth flag turning true re-runs checkExpiryAndDoNeedFull, so the load goes
        // through the token check again.
        mRewardsHistoryViewModel.unauthHistroy.observe(viewLifecycleOwner) {
            if (it == true) {
                checkExpiryAndDoNeedFull()
            }
        }

        mRewardsHistoryViewModel.unauthRewardsHistroy.observe(viewLifecycleOwner) {
            if (it == true) {
                checkExpiryAndDoNeedFull()
            }
        }
        // First load; its history request is issued through checkExpiryAndDoNeedFull.
        setData()
    }

    private fun initFilterFragments() {
        loadingDialog = LoadingDialog(requireContext())
        dialog = PointsFilterDialogFragment()
        dialogDateFilter = DateFilterDialogFragment()
    }

    private fun setData() {
        // setData runs again on every pointsChangeLiveData emission, so the last points observer
        // is removed before a new one is added. Index 0 is read without a size check, so an empty
        // non-null list throws.
        pointsData?.removeObservers(viewLifecycleOwner)
        mRewardsHistoryViewModel.getPoints().also { pointsData = it }.observe(viewLifecycleOwner) {
            if (it != null) {
                setPointsData(it[0] as Points)
            }
        }
        // Points and history are loaded together, so each points change also reloads the current
        // tab's history.
        checkExpiryAndDoNeedFull()

        // Click listeners are set again on each setData call; setOnClickListener replaces the
        // previous listener, so handlers do not pile up.
        requireView().findViewById<TextView>(R.id.tvRedeemPoints).setOnClickListener {
            onRedeemButtonClick?.redeemClick()
        }

        requireView().findViewById<TextView>(R.id.tvFilterByPointValue).setOnClickListener {
            // The isVisible check stops a second show of the same instance while it is on screen.
            // The result listener is tied to viewLifecycleOwner, so it is dropped with the view,
            // and key "1011" matches the points branch of onFragmentResult.
            if (dialog?.isVisible != true) {
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "1011",
                    viewLifecycleOwner,
                    this
                )
                activity?.supportFragmentManager?.let {
                    dialog?.show(it, PointsFilterDialogFragment::class.java.canonicalName)
                }
            }
        }

        requireView().findViewById<TextView>(R.id.tvFilterByDate).setOnClickListener {
            if (dialogDateFilter?.isVisible != true) {
                // The current date bounds go into the dialog's arguments before each show, so the
                // dialog receives the range in use.
                val bundle = Bundle()
                bundle.putString("maxDate", maxDate)
                bundle.putString("minDate", minDate)
                dialogDateFilter?.arguments = bundle
                activity?.supportFragmentManager?.setFragmentResultListener(
                    "1012",
                    viewLifecycleOwner,
                    this
                )
                activity?.supportFragmentManager?.let {
                    dialogDateFilter?.show(it, DateFilterDialogFragment::class.java.canonicalName)
                }
            }
        }

        // Switching to offers hides the points column headings, rebuilds the adapters, recolours
        // both tabs and reloads; clicking the tab that is already active does nothing.
        requireView().findViewById<TextView>(R.id.tvOffersHistory).setOnClickListener {
            if (currentFragmentVisible != OFFERS_HISTORY) {
                currentFragmentVisible = OFFERS_HISTORY
                requireView().findViewById<LinearLayout>(R.id.llOffersHistory).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llHistoryHeadings).visibility =
                    View.GONE
                setAdapter()
                requireView().findViewById<TextView>(R.id.tvOffersHistory).setTextColor(
                    ContextCompat.getColor(it.context, R.color.colorBlueDark)
                )
                requireView().findViewById<TextView>(R.id.tvPointsHistory).setTextColor(
                    ContextCompat.getColor(it.context, android.R.color.black)
                )
                checkExpiryAndDoNeedFull()
            }
        }
        // Mirror of the offers tab handler, restoring the headings and the rewards adapter.
        requireView().findViewById<TextView>(R.id.tvPointsHistory).setOnClickListener {
            if (currentFragmentVisible != REWARDS_HISTORY) {
                currentFragmentVisible = REWARDS_HISTORY
                requireView().findViewById<LinearLayout>(R.id.llOffersHistory).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.llHistoryHeadings).visibility =
                    View.VISIBLE
                setAdapter()
                requireView().findViewById<TextView>(R.id.tvPointsHistory).setTextColor(
                    ContextCompat.getColor(it.context, R.color.colorBlueDark)
                )
                requireView().findViewById<TextView>(R.id.tvOffersHistory).setTextColor(
                    ContextCompat.getColor(it.context, android.R.color.black)
                )
                checkExpiryAndDoNeedFull()
            }
        }
    }

    /**
     * Sets the header texts for the current tab, then loads that tab's list with the current
     * filters.
     */
    private fun getHistoryData() {
        if (currentFragmentVisible == REWARDS_HISTORY) {
            requireView().findViewById<TextView>(R.id.tvTitle)
                .setText(getString(R.string.points_trip_history))
            requireView().findViewById<TextView>(R.id.tvSubTitle)
                .setText(getString(R.string.this_table_lists_all_trips_taken_with_your_clipper_card_any_points_earned_and_points_redeemed))
            getRewardsHistoryData()
        } else {
            requireView().findViewById<TextView>(R.id.tvTitle)
                .setText(getString(R.string.offers_history))
            requireView().findViewById<TextView>(R.id.tvSubTitle)
                .setText(getString(R.string.offer_history_msg))
            getOffersHistory()
        }
    }

    /**
     * Null or empty data shows child 1; otherwise child 2 is shown and the rows go into
     * adapterRewardsHistory. A null response changes nothing. The check reads as (not
     * isNullOrEmpty) == true, which is true only for a non-empty list.
     */
    private fun getRewardsHistoryData() {
        // A new observer is attached on every load (tab switch, filter change, token renewal), so
        // the last load's observer is removed first.
        historyData?.removeObservers(viewLifecycleOwner)
        mRewardsHistoryViewModel.getHistoryData(maxDate, minDate, maxPoints, minPoints)
            .also { historyData = it }
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    if (!it.getData().isNullOrEmpty() == true) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperHistory)
                            ?.setDisplayedChild(2)
                        adapterRewardsHistory.addItems(it.getData() ?: arrayListOf())
                    } else {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperHistory)
                            ?.setDisplayedChild(1)
                    }
                }
            }
    }

    /**
     * Shares historyData with the rewards load, so switching tabs also detaches the other tab's
     * observer before attaching this one.
     */
    private fun getOffersHistory() {
        historyData?.removeObservers(viewLifecycleOwner)
        mRewardsHistoryViewModel.getOffersHistory(maxDate, minDate, maxPoints, minPoints)
            .also { historyData = it }
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    if (!it.getData().isNullOrEmpty() == true) {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperHistory)
                            ?.setDisplayedChild(2)
                        adapterOffersHistory.addItems(it.getData() ?: arrayListOf())
                    } else {
                        requireView().findViewById<ViewFlipper>(R.id.viewFlipperHistory)
                            ?.setDisplayedChild(1)
                    }
                }
            }
    }

    /**
     * When compareExpiry() returns true, history is fetched directly. Otherwise the loading
     * indicator is shown, this fragment registers as the UpdateMetaInfo listener and renewToken
     * starts, and onUpdateSuccess later calls back here. The view check keeps renewal from
     * starting once the view is gone.
     */
    private fun checkExpiryAndDoNeedFull() {
        if (compareExpiry()) {
            getHistoryData()
        } else {
            loadingDialog?.setLoading(true, activity)
            UpdateMetaInfo.setUpdateSuccessListener(this)
            if (view != null && view!!.context != null) {
                UpdateMetaInfo.renewToken(activity, false)
            }
        }
    }

    /**
     * Replaces both adapters each time, so rows from an earlier load or tab are dropped. The
     * offers branch also clears the laid-out child views before swapping the adapter.
     */
    private fun setAdapter() {
        adapterRewardsHistory = RewardsTripHistoryAdapter()
        adapterOffersHistory = OffersHistoryAdapter()
        if (currentFragmentVisible == REWARDS_HISTORY) {
            requireView().findViewById<RecyclerView>(R.id.rvHistory)?.layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvHistory)
                ?.setAdapter(adapterRewardsHistory)
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvHistory)?.removeAllViewsInLayout()
            requireView().findViewById<RecyclerView>(R.id.rvHistory)?.layoutManager =
                LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvHistory)
                ?.setAdapter(adapterOffersHistory)
        }
    }

    /**
     * Picks the hint from the reward tiers in pointsValue. Tiers are checked from the highest
     * down: the one with value 20 or 25, then 10, then 5, each using its points as the threshold.
     * With tiers 5→500, 10→1000 and 25→2500, 1200 earned points fall below 2500 but reach 1000,
     * which gives the choose_dollar_ten_any_rewards text. A tier absent from the list becomes a
     * threshold of 0.
     */
    private fun setPointsData(points: Points) {
        // This first text is always overwritten by one of the branches below.
        requireView().findViewById<TextView>(R.id.tvMorePoints)?.text =
            "${getContext()?.getString(R.string.need_points_hint)} ${points.remainingPoint} ${
                getContext()?.getString(
                    R.string.more_points_hint
                )
            }"

        val pdFive: PointValues? =
            points.pointsValue.firstOrNull { pointValues -> pointValues.value == 5L }
        val pdf = pdFive?.points ?: 0L

        val pdTen: PointValues? =
            points.pointsValue.firstOrNull { pointValues -> pointValues.value == 10L }
        val pdt = pdTen?.points ?: 0L

        val pdFi: PointValues? =
            points.pointsValue.firstOrNull { pointValues -> pointValues.value == 25L || pointValues.value == 20L }
        val pdfi = pdFi?.points ?: 0L
        if (points.earnedPoints >= pdfi) {
            requireView().findViewById<TextView>(R.id.tvMorePoints)?.text =
                getContext()?.getString(R.string.choose_any_rewards)
        } else if (points.earnedPoints >= pdt) {
            requireView().findViewById<TextView>(R.id.tvMorePoints)?.text =
                getContext()?.getString(R.string.choose_dollar_ten_any_rewards)
        } else if (points.earnedPoints >= pdf) {
            requireView().findViewById<TextView>(R.id.tvMorePoints)?.text =
                getContext()?.getString(R.string.choose_dollar_five_any_rewards)
        } else {
            requireView().findViewById<TextView>(R.id.tvMorePoints)?.text =
                "${getContext()?.getString(R.string.need_points_hint)} ${points.remainingPoint} ${getContext()?.getString(R.string.more_points_hint)}"
        }

        requireView().findViewById<TextView>(R.id.tvPointsEarned)?.text =
            points.earnedPoints.toString()
        // The arc fill is a percent of the next goal: 300 earned and 700 remaining give 300 × 100
        // / 1000 = 30.
        val earnedPoints =
            points.earnedPoints * 100f / (points.earnedPoints + points.remainingPoint)
        // Skipped when the fragment is detached, since the colour lookup needs a context.
        getContext()?.let {
            setDecorView(earnedPoints, ContextCompat.getColor(it, points.color))
        }

    }

    /**
     * The grey background series always fills the full 0..100 arc. The coloured series runs up to
     * seriesMaxValue. Series from an earlier call are cleared first, so repeated points updates
     * show only the latest arcs.
     */
    private fun setDecorView(seriesMaxValue: Float, color: Int) {
        val view = requireView().findViewById<DecoView>(R.id.dynamicArcView)
        view?.deleteAll()
        view?.configureAngles(270, 0)
        view?.addSeries(
            SeriesItem.Builder(Color.argb(255, 218, 218, 218))
                .setRange(0f, 100f, 100f)
                .setInitialVisibility(false)
                .setLineWidth(32f)
                .build()
        )
        val series1Item: SeriesItem =
            SeriesItem.Builder(color)
                .setRange(0f, 100f, seriesMaxValue)
                .setLineWidth(32f)
                .build()
        view?.addSeries(series1Item)
        // The grey series starts hidden, and this show event reveals it after 1000 ms, animating
        // over 2000 ms.
        view?.addEvent(
            DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(1000)
                .setDuration(2000)
                .build()
        )
    }

    /**
     * Called by the host; the listener is a fragment field, so it survives view recreation.
     */
    fun initRedeemButtonInterface(onRedeemButtonClick: OnRedeemButtonClick) {
        this.onRedeemButtonClick = onRedeemButtonClick
    }

    /**
     * Key "1011" carries the point bounds as strings: "500" and "" give maxPoints 500 and
     * minPoints null. A string that is not a whole number makes toInt throw. Key "1012" stores the
     * dates, with a missing value kept as an empty string. Either case reloads through the token
     * check.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (requestKey == "1011") {
            maxPoints =
                if (!result.getString("maxPts").isNullOrEmpty()) {
                    result.getString("maxPts")?.toInt()
                } else null
            minPoints =
                if (!result.getString("minPts").isNullOrEmpty()) {
                    result.getString("minPts")?.toInt()
                } else null
            checkExpiryAndDoNeedFull()
        } else if (requestKey == "1012") {
            maxDate = result.getString("maxDate") ?: ""
            minDate = result.getString("minDate") ?: ""
            checkExpiryAndDoNeedFull()
        }
    }

    /**
     * The repository singleton is dropped with the view; the next onViewCreated calls getInstance
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RewardsHistoryRepository.destroyInstance()
    }
}
