package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import com.app.bart.BartApp
import com.app.bart.R
import com.app.bart.customViews.LoadingDialog
import com.app.bart.model.parking.ResponseParkingStatus
import com.app.bart.ui.advisory.AdvisoryActivity
import com.app.bart.ui.parking.addBartEmployeeId.AddBartEmployeeIdFragment
import com.app.bart.ui.parking.addClipperCardNumber.AddClipperCardsFragment
import com.app.bart.ui.parking.transactionHistory.TransactionHistoryViewModel
import com.app.bart.utils.PrefsManager
import com.app.bart.utils.UpdateMetaInfo
import com.auth0.android.result.UserProfile
import java.util.Timer
import java.util.TimerTask

class ParkingFragment : Fragment(), View.OnClickListener, UpdateMetaInfo.OnUpdateSuccessListener,
    FragmentResultListener, AddClipperCardsFragment.ClipperAddedInterface {
    private var dataResponse: ResponseParkingStatus? = null
    private var isloadedLicience = false
    private var loadingDialog: LoadingDialog? = null
    private var mainView: View? = null
    private var profile: UserProfile? = null
    private var runnable: TimerTask? = null

    private var timer: Timer? = null
    private lateinit var viewModel: TransactionHistoryViewModel
    private var userName = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        mainView = view
        setHeightOfGridDynamically()
        loadingDialog = LoadingDialog(requireContext())
        PrefsManager.get().getString("PREF_API_TOKEN", "")

        // Observers bound to viewLifecycleOwner are removed when the view is destroyed, so
        // requireView() inside them sees a live view.
        BartApp.uiWishesLiveData.observe(viewLifecycleOwner) {
            setWishes()
            requireView().findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.ivAlertIcon)?.visibility =
                View.GONE
            requireView().findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility =
                View.GONE
            // Clears the purse and Clipper display before the new status arrives, so stale values
            // from a previous user are not shown.
            setPurseAndClipper(null)
            checkParkingStatus()
            getUserDetailsLicence()
        }
        BartApp.updatePurseLiveData.observe(viewLifecycleOwner) {
            checkParkingStatus()
        }
        BartApp.backLiveData.observe(viewLifecycleOwner) {
            when (it.type) {

                "tapandgo" -> {
                    // value is a nullable Boolean, so null hides the tap row just as false does.
                    if (it.value == true) {
                        requireView().findViewById<RelativeLayout>(R.id.rlTapView).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rlTapView).visibility =
                            View.GONE
                    }
                }

                "updateLoginLogout" -> {
                    setWishes()
                    requireView().findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivAlertIcon)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility =
                        View.GONE
                    // Drops cached user data from the last status response before the refresh.
                    // Unlike updateLogin, this branch resets the licence heading instead of
                    // fetching licence details again.
                    dataResponse?.userData = null
                    setPurseAndClipper(null)
                    checkParkingStatus()
                    requireView().findViewById<TextView>(R.id.tvLicenseSubHeading)
                        ?.text = getString(R.string.add_licence_number)

                }
                "broadCastGotoParking" -> {
                }

                "signUpDone" -> {
                    requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)?.visibility =
                        View.VISIBLE;
                    requireView().findViewById<RelativeLayout>(R.id.rlClipperView)?.visibility =
                        View.VISIBLE;
                }

                "updateLoginDialog" -> {}
                "updateLogin" -> {
                    setWishes()
                    requireView().findViewById<TextView>(R.id.tvCarpoolId)?.visibility =
                        View.GONE
                    requireView().findViewById<ImageView>(R.id.ivAlertIcon)?.visibility =
                        View.GONE

                    requireView().findViewById<ImageView>(R.id.ivAlertIconDaily)?.visibility =
                        View.GONE
                    // Same reset as in updateLoginLogout, followed by a fresh licence lookup for
                    // the signed-in user.
                    dataResponse?.userData = null
                    setPurseAndClipper(null)
                    checkParkingStatus()
                    getUserDetailsLicence()

                }
            }
        }
        setSavedCardsObserver()
        setWishes()
        setListener()

        checkParkingStatus()
        // Starts the periodic refresh once the view and listeners are ready.
        setTimer()
        getUserDetailsLicence()
    }

    private fun setTimer() {
        timer = Timer()
        runnable = object : TimerTask() {
            override fun run() {
                activity?.runOnUiThread(SetTimerRunnable(this@ParkingFragment))
            }
        }
        // First run after 1000 ms, then every 60 * 500 = 30000 ms (30 s). TimerTask runs on the
        // Timer's background thread, so view work is posted to the UI thread; once the fragment is
        // detached, activity is null and the tick does nothing.
        timer?.scheduleAtFixedRate(runnable, 1000, (60 * 500).toLong())

    }


    fun checkParkingStatus() {
        // Without a stored profile the request is sent with an empty map. A profile whose id is
        // null sends sso_id as "".
        val profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
        val hashMap: HashMap<String, String> = HashMap()
        if (profile != null) {
            hashMap["sso_id"] = profile.id ?: ""
        }
        // viewModel is lateinit, so it must be assigned before the first call here or the access
        // throws.
        viewModel.checkParkingStatus(hashMap)
    }

    private fun setWishes() {
        wishInit()
    }

    override fun onResume() {
        super.onResume()

        // Refreshes the greeting on return, since sign-in state or profile data may have changed
        // while paused.
        if (isAdded) {
            setWishes()
        }
    }

    private var apiToken = ""
    private fun wishInit() {
        apiToken = PrefsManager.get().getString("PREF_API_TOKEN", "")
        // Any exception thrown while reading the profile or updating views ends this method early,
        // leaving the views changed before the failure as they are.
        try {
            // Keeps an already loaded licence text from being replaced by the add-licence prompt
            // each time the greeting refreshes.
            if (!isloadedLicience) {
                requireView().findViewById<TextView>(R.id.tvLicenseSubHeading)
                    ?.text = getString(R.string.add_licence_number)
            }
            profile = PrefsManager.get().getObject("PREF_PROFILE_DATA", UserProfile::class.java)
            // Built as "first last" from the profile metadata. Either missing key becomes an empty
            // string, so a profile without names yields " ", and no profile yields "".
            userName =
                if (profile != null) (profile?.userMetadata?.get("first_name") ?: "") as String + " " + (profile?.userMetadata?.get(
                    "last_name"
                ) ?: "") as String else ""

            // A non-empty API token is treated as signed in. The greeting, Clipper and licence
            // rows show only then; otherwise those rows, the tap row and the employee link are
            // hidden.
            if (apiToken.isNotEmpty()) {
                val wishText = getWishText(getTimeOfDay())
                val spannableStringBuilder = SpannableStringBuilder(wishText)
                // indexOf finds where the name starts inside the greeting so just the name is
                // bolded. For example, "Good morning" + " Ann Lee!" puts "Ann Lee" at index 13, so
                // the span covers 13 to 20.
                val indexOfAbbrev =
                    wishText.indexOf(userName).toString()
                spannableStringBuilder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    indexOfAbbrev.toInt(),
                    indexOfAbbrev.toInt() + userName.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

                requireView().findViewById<TextView>(R.id.tvWishes)
                    ?.setText(spannableStringBuilder)
                requireView().findViewById<RelativeLayout>(R.id.rlClipperView)?.visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)?.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                    View.VISIBLE
                val clipperHead = "${if (profile != null) profile?.userMetadata?.get("first_name") else ""}'s Clipper card | ${
                    profile?.userMetadata?.get("clipper_id") as? String
                }"
                val tvClipperSubHeading = requireView().findViewById<TextView>(
                    R.id.tvClipperSubHeading
                )
                // Shows the "first name's Clipper card | id" heading only when clipper_id is a
                // non-empty String. Otherwise the add-Clipper prompt is shown.
                if (tvClipperSubHeading != null) {
                    tvClipperSubHeading.setText(
                        if ((profile?.userMetadata?.get("clipper_id") as? String).isNullOrEmpty()) getString(
                            R.string.add_clipper_number_here
                        ) else clipperHead
                    )
                }
                setEmployeeId()


            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlTapView)?.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvBartEmployee)?.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlClipperView)?.visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)?.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                    View.GONE
            }
        } catch (ex: Exception) {
        }


    }


    private fun getWishText(timeOfDay: Int): CharSequence {
        // 0 gives the morning text and 2 gives the noon text. Every other value, 1 included, falls
        // through to the evening text.
        return when (timeOfDay) {
            0 -> {
                getStringWishWithName(getString(R.string.good_morning))
            }

            2 -> {
                getStringWishWithName(getString(R.string.good_noon))
            }

            else -> {
                getStringWishWithName(getString(R.string.good_evening))
            }
        }
    }

    private fun getStringWishWithName(wishWithoutName: String): String {
        var t = wishWithoutName
        // The name and "!" are appended only when signed in, which matches the span set in
        // wishInit.
        if (apiToken.isEmpty()) {
            requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvWishes)?.visibility =
                View.VISIBLE
            t += " $userName!"
        }
        return t
    }

    private fun setListener() {
        // The fragment itself handles these clicks through View.OnClickListener. Non-null lookups
        // throw if a view is absent from the layout, while the ?. lookups are skipped.
        requireView().findViewById<TextView>(R.id.tvDailyPermit)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<TextView>(R.id.tvEVPermit)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<TextView>(R.id.tvMonthlyPermit)
            .setOnClickListener(this as View.OnClickListener)

        requireView().findViewById<RelativeLayout>(R.id.rlClipperView)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rlLicenseView)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rlTapView)
            .setOnClickListener(this as View.OnClickListener)

        requireView().findViewById<RelativeLayout>(R.id.rlPayParking)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rlPayParkingCarpool)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rlPayParkingDaily)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rlPayParkingPermit)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<ImageView>(R.id.ivParkingInfoPermit)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<TextView>(R.id.tvJoinCarpool)
            ?.setOnClickListener(this as View.OnClickListener)

        requireView().findViewById<ImageView>(R.id.ivCarpoolParkingInfo)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<ImageView>(R.id.ivParkingInfoDaily)
            .setOnClickListener(this as View.OnClickListener)
        requireView().findViewById<ImageView>(R.id.ivParkingInfo)
            .setOnClickListener(this as View.OnClickListener)

        requireView().findViewById<TextView>(R.id.tvShowAll)?.setOnClickListener {
            startActivity(
                Intent(
                    activity,
                    AdvisoryActivity::class.java
                ).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            )
        }
        requireView().findViewById<TextView>(R.id.tvBartEmployee)?.setOnClickListener {
            val earthFragment = AddBartEmployeeIdFragment()
            val args = Bundle()
            // The "type" argument and the result key are both "1111". The dialog's result is
            // delivered to onFragmentResult only under that key.
            args.putString("type", "1111")
            earthFragment.arguments = args
            // The listener is registered on the activity's fragment manager before show(), so the
            // result is not missed. Tying it to viewLifecycleOwner drops it when this view is
            // destroyed.
            activity?.supportFragmentManager?.setFragmentResultListener("1111",
                viewLifecycleOwner,
                this)
            activity?.supportFragmentManager?.let {
                earthFragment.show(
                    it,
                    AddBartEmployeeIdFragment::class.java.name
                )
            }
        }
    }


    companion object {
        /**
         * Always attaches an empty arguments Bundle.
         */
        fun start(): Fragment {
            val earthFragment = ParkingFragment()
            earthFragment.arguments = Bundle()
            return earthFragment
        }
    }

}
