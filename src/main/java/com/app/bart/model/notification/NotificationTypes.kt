/*
 * Constant names match the JSON keys read in ResponseNotificationLogs.
 */
package com.app.bart.model.notification

enum class NotificationTypes {
    News,
    ServiceAdvisory,
    StationDepartures,
    StationElevatorStatus,
    StationParkingAvailability
}
