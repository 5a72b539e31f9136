/*
 * Runnable that calls checkParkingStatus on the supplied ParkingFragment each run.
 */
package com.app.bart.ui.parking.parkingMain

internal class ParkingStatusCheck(private val parkingFragment: ParkingFragment) : Runnable {
    override fun run() {
        parkingFragment.checkParkingStatus()
    }
}
