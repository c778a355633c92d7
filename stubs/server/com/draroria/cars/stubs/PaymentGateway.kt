// Stand-in for the payment gateway that PaymentApiClient talks to, used by the tests and the start
// command. It is a billing service that never takes a payment: it issues access tokens, payment
// requests and gateway orders, and every request and order stays "Pending". Replies are ApiResponse
// JSON; refusals use an HTTP error code with {"success": false, "message": ...}.
package com.draroria.cars.stubs

import com.google.gson.Gson
import java.math.RoundingMode
import java.net.InetAddress
import java.util.UUID
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

object PaymentGateway {

    private val gson = Gson()
    private var server: MockWebServer? = null
    private var base = ""
    private val tokens = HashSet<String>()
    private val orders = HashMap<String, String>()  // payment request id -> gateway order id, "" until asked

    /** Starts the gateway once (later calls return the same URL) and returns its base URL, ending in "/". */
    @Synchronized
    fun start(): String {
        if (server != null) return base
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@PaymentGateway) { handle(request) }
        }
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        base = "http://127.0.0.1:${s.port}/"
        return base
    }

    private fun handle(r: RecordedRequest): MockResponse {
        // a copy: the recorded request keeps its body for tests
        val f = formFields(r.body.clone().readUtf8()).mapValues { it.value.trim() }
        val authorized = r.getHeader("Authorization")?.removePrefix("Bearer ")?.trim() in tokens
        return when ((r.path ?: "/").substringBefore('?').trim('/')) {
            "oauth2/token" -> {
                if (f["client_id"].isNullOrEmpty()) return fail(401, "Invalid client credentials")
                val token = UUID.randomUUID().toString().replace("-", "")
                tokens.add(token)
                reply(200, mapOf("access_token" to token, "token_type" to "Bearer", "expires_in" to 36000, "scope" to "read write"))
            }
            "v2/payment_requests" -> {
                if (!authorized) return fail(401, "Invalid or missing access token")
                val amount = f["amount"]?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return fail(400, "Invalid amount")
                if (f["purpose"].isNullOrEmpty()) return fail(400, "Purpose is required")
                val id = UUID.randomUUID().toString().replace("-", "")
                orders[id] = ""
                reply(200, mapOf("id" to id, "amount" to amount.setScale(2, RoundingMode.HALF_UP).toPlainString(), "purpose" to f["purpose"],
                    "buyer_name" to f["buyer_name"], "email" to f["email"], "phone" to f["phone"], "status" to "Pending", "success" to true))
            }
            "v2/gateway/orders/payment-request" -> {
                if (!authorized) return fail(401, "Invalid or missing access token")
                val id = f["id"].orEmpty()
                val order = orders[id]?.ifEmpty { UUID.randomUUID().toString().replace("-", "").also { orders[id] = it } }
                    ?: return fail(404, "Payment request not found")
                reply(200, mapOf("order_id" to order, "id" to id, "status" to "Pending", "success" to true))
            }
            else -> fail(404, "Not found")
        }
    }

    private fun fail(code: Int, message: String) = reply(code, mapOf("success" to false, "message" to message))

    private fun reply(code: Int, body: Map<String, Any?>) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
