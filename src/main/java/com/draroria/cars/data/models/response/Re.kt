/*
 * Wraps a response's state_list array of StateListItem entries, which stays null when the key is
 * absent.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

@JsonObject
data class Re(
    @JsonField(name = ["state_list"]) @SerializedName("state_list") val stateList: List<StateListItem>? = null
)
