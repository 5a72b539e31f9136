/*
 * Shows either escalator or elevator outages, chosen by the integer argument set in start: 2 loads
 * escalators, 1 loads elevators, and any other value loads nothing. A ViewFlipper switches between
 * child 0 while loading, child 1 for the list and child 2 for the empty message. The
 * loadingEscalator flag from AdvisoryViewModel drives the loading child. Both its observer and the
 * data observer call setChildView, which picks the list or empty child from the adapter's item
 * count, so setAdapter must run before any observer can fire.
 */
package com.app.bart.ui.advisory

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.bart.R
import com.app.bart.customViews.NoDataFoundView

class EscalatorInfoFragment : Fragment() {

    private var adapter: EscalatorAdapter? = null

    private lateinit var mAdvisoryViewModel:AdvisoryViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_escalator_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val factory = AdvisoryViewModel.Factory(
            (view.context as Activity).application,
            AdvisoryRepository.getInstance()
        )

        // The relative variant needs API 17, and both branches clear every compound drawable on
        // the title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            requireView().findViewById<TextView>(R.id.tvColorTitle)
                ?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        } else {
            requireView().findViewById<TextView>(R.id.tvColorTitle)
                ?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

        }
        // The model is scoped to this fragment, so the factory only builds it the first time, and
        // later calls return the same instance.
        mAdvisoryViewModel = ViewModelProvider(this, factory).get(AdvisoryViewModel::class.java)


        // Bound to the view lifecycle, so the observer is removed when the view is destroyed and
        // its requireView calls never outlive the view.
        mAdvisoryViewModel.loadingEscalator.observe(viewLifecycleOwner) { escalator ->
           if(escalator==true){
               requireView().findViewById<ViewFlipper>(R.id.viewFlipperEscalator)?.displayedChild=0
           }else{
               // This observer calls setChildView as well as the data observer, because a status 0
               // response lowers the flag without emitting data, and the empty child must still
               // replace the loading child.
               setChildView()
           }

        }

        setAdapter()
        val bundle = arguments
        val type = bundle?.getInt(ARG_POSITION_EXTRA)
        if (type == 2) {
            // for escalator
            requireView().findViewById<TextView>(R.id.tvColorTitle)?.text =
                getString(R.string.bart_escalator_warn)
            mAdvisoryViewModel.getEscalatorData("status").observe(viewLifecycleOwner) { t ->
                adapter?.addItems(t?.escalators?.escalator ?: ArrayList())
                setChildView()

            }

        } else if (type==1)
        {
            // for elevator
            requireView().findViewById<TextView>(R.id.tvColorTitle)?.text =
                getString(R.string.bart_elevator_warn)
            mAdvisoryViewModel.getElevatorNewData("status").observe(viewLifecycleOwner) { t ->
                adapter?.addItems(t?.elevators?.elevator ?: ArrayList())
                setChildView()

            }
        }
    }

private fun setChildView(){
    // Elvis binds tighter than the comparison, so a null adapter counts as 0 items and the empty
    // child is shown.
    if(adapter?.itemCount ?: 0>0){
        requireView().findViewById<ViewFlipper>(R.id.viewFlipperEscalator)?.displayedChild=1

    }else{
        requireView().findViewById<ViewFlipper>(R.id.viewFlipperEscalator)?.displayedChild=2
        if(arguments!=null&&requireArguments().getInt(ARG_POSITION_EXTRA)==1){
            requireView().findViewById<NoDataFoundView>(R.id.noData)?.setMessage("No Elevators currently out of service.\nThank you.")
        }else{
            requireView().findViewById<NoDataFoundView>(R.id.noData)?.setMessage("No Escalators currently out of service.\nThank you.")
        }
    }


}


    private fun setAdapter() {
        adapter = EscalatorAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvEscalator)?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rvEscalator)?.adapter = adapter

    }

    companion object {
        private const val ARG_POSITION_EXTRA = "ARG_POSITION_EXTRA"
        /**
         * Position 1 selects elevators and position 2 selects escalators, both for the data loaded
         * in onViewCreated and for the empty message.
         */
        fun start(position:Int): Fragment {
            val fragment = EscalatorInfoFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_POSITION_EXTRA,position)
            fragment.arguments=bundle
            return fragment

        }
    }
}
