/*
 * User maps an account record, including user_token and the profile path, from JSON key names
 * shared by Gson and LoganSquare.
 */
package com.draroria.cars.data.models.response

import com.bluelinelabs.logansquare.annotation.JsonField
import com.bluelinelabs.logansquare.annotation.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Unlike the other models here, its properties are var, so fields can be reassigned after parsing;
 * as a data class, equals, hashCode and copy cover all seven fields, token included.
 */
@JsonObject
 data class User(
    @SerializedName("user_id") @JsonField (name = ["user_id"])
    var userId:String?=null,
    @SerializedName("phone") @JsonField (name = ["phone"])
    var phone:String?=null,
    @SerializedName("user_name") @JsonField (name = ["user_name"])
    var userName:String?=null,
    @SerializedName("user_token") @JsonField (name = ["user_token"])
    var userToken:String?=null,
    @SerializedName("sur_name") @JsonField (name = ["sur_name"])
    var surName:String?=null,
    @SerializedName("path") @JsonField (name = ["path"])
    var path:String?=null,
    @SerializedName("email") @JsonField (name = ["email"])
    var email:String?=null,
   )
