/*
 * Shows redeemable offers in a RecyclerView inside a ViewFlipper. Child 0 is shown while loading,
 * child 1 when not loading or when the list is empty, and child 2 when offers exist. onViewCreated
 * builds RedeemViewModel through its Factory, observes the loading and unauthorized states, and
 * then calls setAdapter. setAdapter runs again on every app-wide points change, each time creating
 * a new adapter and moving the offers observer onto it.
 */
package com.app.bart.ui.myBart.tripRewards.redeem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.model.bartRewards.redeem.RedeemItem
import com.app.bart.ui.myBart.tripRewards.MyBartRewardsActivity

class RedeemOffersFragment : Fragment() {
    private lateinit var mRedeemViewModel: RedeemViewModel
    private var offersData: LiveData<ArrayList<RedeemItem>>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.layout_my_bart_rewards_offers, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each points change rebuilds the adapter and replaces the offers observer.
        val pointsData = Observer<String> {
            // The emitted value is ignored, so any points change triggers a reload.
            setAdapter()
        }
        // This is registered before mRedeemViewModel is assigned. That works because LiveData
        // delivers values only after the view lifecycle has started, which is after onViewCreated
        // returns.
        BartApp.pointsChangeLiveData.observe(viewLifecycleOwner, pointsData)

        val factory = RedeemViewModel.Factory(
            (view.context as AppCompatActivity).application,
            RedeemRepository.getInstance()
        )

        mRedeemViewModel = ViewModelProvider(
            this, factory
        )[RedeemViewModel::class.java]


        mRedeemViewModel.loading.observe(viewLifecycleOwner) {
            if (it == true) requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)
                ?.setDisplayedChild(0)
            else requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)
                ?.setDisplayedChild(1)
        }
        // When unauthorized emits true, the host is asked to check expiry. The safe cast skips
        // this for any host that is not MyBartRewardsActivity.
        mRedeemViewModel.unauthorized.observeForever {
            if (it == true) {
                var activity = activity as? MyBartRewardsActivity
                activity?.checkExpiryAndDoNeedFull()
            }
        }
        setAdapter()
    }

    private fun setAdapter() {
        val homeAdapter = RedeemAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvOffers)?.layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvOffers)?.adapter = homeAdapter
        // Removing the earlier observers first stops an older LiveData from feeding data into the
        // adapter this call replaces.
        offersData?.removeObservers(viewLifecycleOwner)
        // The view model is asked for the offers LiveData again on each refresh, not just once.
        offersData = mRedeemViewModel.getOffersData()
        offersData?.observe(viewLifecycleOwner) {
            it?.let {
                // A null value is skipped and leaves the flipper unchanged. An empty list shows
                // child 1 in place of the list.
                if (it.isNotEmpty()) {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)
                        ?.setDisplayedChild(2)
                    homeAdapter.addItems(it)
                } else {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipperOffers)
                        ?.setDisplayedChild(1)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The RedeemRepository instance is released when the view goes away. The next
        // onViewCreated passes RedeemRepository.getInstance() to the factory again.
        RedeemRepository.destroyInstance()
    }
}
