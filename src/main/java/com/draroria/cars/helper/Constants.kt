/*
 * Shared string keys and constants used across the app; USER_DATA is the preference key under
 * which AppPreference's addUser and getUser keep the Gson-encoded User.
 */
package com.draroria.cars.helper

const val ID = "ID"
const val TOKEN = "TOKEN"
const val LOGIN_PAGE = "LoginPage"
const val IS_LOGGED = "login"

const val MAKE = "MAKE"
const val YEAR = "YEAR"
const val MODEL = "MODEL"

const val CATEGORY = "CATEGORY"

const val PRODUCT_ID = "product_id"
const val PRODUCT = "PRODUCT"
const val BRAND_ID = "brand_id"
const val BRAND = "BRAND"
const val CATEGORY_ID = "product_id"

const val SUCCESS = 200
const val SEARCH_KEY = "search_key"

const val SHOW_VEHICLE_SEARCH = "search_vehicle"


const val DATABASE_NAME = "big_bus-db"

const val MAX = "MAX"
const val MIN = "MIN"

const val IS_ADDRESS_ADDED = "ADDRESS_ADDED"
const val ADDRESS_ADDRESS = "ADDRESS_ADDRESS"
const val ADDRESS_MOB = "ADDRESS_MOB"
const val ADDRESS_NAME = "ADDRESS_NAME"
const val ADDRESS_TYPE = "ADDRESS_TYPE"
const val ADDRESS_ID = "ADD_ID"

const val DATA = "indent-data"
const val USER_DATA = "user_details"
