/*
 * Each parking constant overrides two abstract functions, one giving a readable name and one a
 * short code.
 */
package com.app.bart.model.notification

enum class ParkingTypes {
    EARLYPARKING {
        override fun nameParking() = "Early Bird Parking"
        override fun valueParking() = "5AM"
    },
    DAILYPARKING {
        override fun nameParking() = "Daily Parking"
        override fun valueParking() = "DLY"
    },

    CARPOOLPARKING {
        override fun nameParking() = "Carpool Parking"
        override fun valueParking() = "CARP"
    };

    /**
     * Being abstract, each new constant must supply both strings or it won't compile.
     */
    abstract fun nameParking(): String
    abstract fun valueParking(): String
}
