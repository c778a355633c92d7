package com.draroria.cars.helper

/**
 * Shop server addresses. PUBLISH points at the shop server on this machine; the tests and the start
 * command set ApiClient.LIVE_URL to the stand-in server they start.
 */
enum class WebConfig(val liveUrl: String) {
    PUBLISH("http://127.0.0.1:8080/")
}
