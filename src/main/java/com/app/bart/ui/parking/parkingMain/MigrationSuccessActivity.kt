/*
 * Final confirmation screen of the migration. Continue opens MonthlyPermitDetailsActivity with
 * fixed extras marking a monthly-permit migration and finishes, while close simply finishes.
 */
package com.app.bart.ui.parking.parkingMain

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.bart.R
import com.app.bart.ui.parking.parkingFillDetails.monthlyPermit.MonthlyPermitDetailsActivity

class MigrationSuccessActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_migration_success)
        findViewById<ImageView>(R.id.ivClose)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvContinue).setOnClickListener {
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MonthlyPermitDetailsActivity in the task
            // and removes activities above it.
            startActivity(Intent(this,MonthlyPermitDetailsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("isMigrationSuccess", true)
                .putExtra("TYPE_PARKING", "MonthlyPermitParking")
                .putExtra("ARG_PURSE_BALANCE", "")
                .putExtra("ARG_NEED_TO_ADD_FUND", false)
                .putExtra("violationMsg", "")
                .putExtra("ARG_PURSE_ID", ""))
            finish()
        }
    }

    /**
     * Left empty so the system back action cannot leave this screen.
     */
    override fun onBackPressed() {

    }
}
