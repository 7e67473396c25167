/*
 * A vehicle as Gson builds it: its id and display number, both nullable.
 */
package com.ixlevio.landing.vehiclefragment.model

data class Vehicle(
    val uniqueId: String? = null,
    val vehicleNumber: String? = null
)
