// Stand-in for the car-parts shop server, used by the tests and the start command. It keeps a whole
// shop in memory (catalogue seeded from /catalogue.json; users, carts, wish lists, addresses and
// orders made through the API) behind a MockWebServer on 127.0.0.1. Every reply is the app's Model
// JSON with HTTP 200: {"status", "message", "version", "data"}, a refusal carrying another status.
package com.draroria.cars.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

object ShopServer {

    /** The app version the server announces in every reply; reset() restores the seed's. */
    @Volatile
    var version = "1.0"

    private val gson = Gson()
    private val random = SecureRandom()
    private var server: MockWebServer? = null
    private var base = ""
    private var seed = Seed()
    private val users = ArrayList<User>()
    private val carts = HashMap<String, LinkedHashMap<String, Int>>()
    private val wishes = HashMap<String, LinkedHashSet<String>>()
    private val addresses = ArrayList<Address>()
    private val orders = ArrayList<Order>()
    private val uploads = HashMap<String, Pair<String, ByteArray>>()
    private var lastId = 0

    /** Starts the server once (later calls return the same URL) and returns its base URL, ending in "/". */
    @Synchronized
    fun start(): String {
        if (server != null) return base
        reset()
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@ShopServer) { handle(request) }
        }
        s.start(InetAddress.getByName("127.0.0.1"), 0)
        server = s
        base = "http://127.0.0.1:${s.port}/"
        return base
    }

    /** Reloads the seed catalogue and version, and forgets every user, cart, wish list, address and order. */
    @Synchronized
    fun reset() {
        seed = gson.fromJson(resource("/catalogue.json").toString(Charsets.UTF_8), Seed::class.java)
        version = seed.version
        listOf(users, addresses, orders).forEach { it.clear() }
        listOf(carts, wishes, uploads).forEach { it.clear() }
        lastId = 0
    }

    private class Item(val id: String = "", val name: String = "", val code: String = "",
                       val vehicles: List<Item> = emptyList(), val years: List<Item> = emptyList(), val states: List<Item> = emptyList())

    private class Product(val id: String = "", val title: String = "", val price: String = "0", val rating: String = "0",
                          val stock: String = "", val brand: String = "", val category: String = "", val vehicle: String = "",
                          val years: List<String> = emptyList(), var views: Int = 0, val added: String = "",
                          val description: String = "", val info: String = "")

    private class Seed(val version: String = "", val banners: List<String> = emptyList(), val brands: List<Item> = emptyList(),
                       val categories: List<Item> = emptyList(), val manufacturers: List<Item> = emptyList(),
                       val products: List<Product> = emptyList(), val countries: List<Item> = emptyList())

    private class User(val id: String, var first: String, var last: String, val phone: String, val email: String,
                       var password: String, val address: String, var path: String = "", var token: String = "")

    private class Address(val id: String, val userId: String, val f: Map<String, String>, val state: String)

    private class OrderRow(val product: Product, val qty: Int)

    private class Order(val id: String, val userId: String, val rows: List<OrderRow>, val address: String, val total: String,
                        val paymentRequestId: String, val payment: JsonObject?)

    private class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)

    private class Refusal(val status: Int, message: String) : Exception(message)

    private fun refuse(status: Int, message: String): Nothing = throw Refusal(status, message)

    private fun resource(name: String) =
        ShopServer::class.java.getResourceAsStream(name)?.use { it.readBytes() } ?: error("$name is not on the classpath")

    private fun handle(r: RecordedRequest): MockResponse {
        val path = (r.path ?: "/").substringBefore('?').trim('/')
        if (path.startsWith("images/")) {
            val (type, bytes) = uploads[path.removePrefix("images/")] ?: ("image/png" to resource("/placeholder.png"))
            return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
        }
        val type = r.getHeader("Content-Type").orEmpty()
        val body = r.body.clone().readByteArray()  // a copy: the recorded request keeps its body for tests
        val parts = if (type.startsWith("multipart/")) multipart(type, body) else null
        val f = parts?.filter { it.filename == null }?.associate { it.name to String(it.bytes, Charsets.UTF_8) }
            ?: if (type.contains("json")) emptyMap() else formFields(String(body, Charsets.UTF_8))
        val reply = try {
            route(path, f.mapValues { it.value.trim() }, parts, String(body, Charsets.UTF_8))
        } catch (e: Refusal) {
            reply(e.status, e.message!!)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(reply))
    }

    private fun reply(status: Int, message: String, data: Map<String, Any?> = emptyMap()) =
        mapOf("status" to status, "message" to message, "version" to version, "data" to data)

    private fun ok(message: String, data: Map<String, Any?> = emptyMap()) = reply(200, message, data)

    private fun route(path: String, f: Map<String, String>, parts: List<Part>?, body: String): Map<String, Any?> {
        fun v(key: String) = f[key].orEmpty()
        return when (path) {
            "user/login" -> {
                val u = users.firstOrNull { (it.first.equals(v("username"), true) || it.email.equals(v("username"), true)) && it.password == v("password") }
                    ?: refuse(401, "Invalid username or password")
                u.token = hex(16)
                ok("Login successful", mapOf("user" to userJson(u)))
            }
            "user/register" -> {
                if (v("username").isEmpty() || v("email").isEmpty() || v("password").isEmpty()) refuse(400, "Name, email and password are required")
                if (!v("email").contains('@')) refuse(400, "Invalid email address")
                if (users.any { it.email.equals(v("email"), true) }) refuse(400, "Email already registered")
                val u = User(nextId(), v("username"), v("surname"), v("phone"), v("email"), v("password"), v("address"))
                users.add(u)
                ok("Registered successfully", mapOf("user" to userJson(u)))
            }
            "user/forgot" -> {
                val u = users.firstOrNull { it.email.equals(v("email"), true) } ?: refuse(404, "Email not registered")
                ok("Verification code sent", mapOf("auth_token" to (100000 + random.nextInt(900000)).toString(), "user_id" to u.id))
            }
            "user/reset" -> {
                val u = user(f)
                if (v("password").isEmpty()) refuse(400, "Password is required")
                u.password = v("password")
                ok("Password reset successfully")
            }
            "user/update_password" -> {
                val u = user(f)
                if (v("current_password") != u.password) refuse(400, "Current password is incorrect")
                if (v("new_password").isEmpty()) refuse(400, "New password is required")
                if (v("new_password") != v("confirm_password")) refuse(400, "New password and confirm password do not match")
                u.password = v("new_password")
                ok("Password updated successfully")
            }
            "user/profile" -> {
                val u = user(f)
                if (parts == null) return ok("Profile details", mapOf("user_details" to profileJson(u)))
                if (v("first_name").isEmpty()) refuse(400, "First name is required")
                u.first = v("first_name")
                u.last = v("last_name")
                parts.firstOrNull { it.name == "image" && it.filename != null && it.bytes.isNotEmpty() }?.let {
                    val name = "u${u.id}-${nextId()}.${it.filename!!.substringAfterLast('.', "png").lowercase()}"
                    uploads[name] = (it.type ?: "application/octet-stream") to it.bytes
                    u.path = "${base}images/$name"
                }
                ok("Profile updated successfully", mapOf("user_details" to profileJson(u)))
            }
            "user/home" -> {
                val u = userOrNull(f)
                ok("Home", counts(u) + mapOf(
                    "banner" to seed.banners.map { mapOf("path" to image("banner$it"), "slides_id" to it) },
                    "products" to seed.products.sortedByDescending { it.added }.take(10).map { card(it, u) },
                    "brand" to seed.brands.map { brandJson(it) }))
            }
            "user/counts" -> ok("Counts", counts(userOrNull(f)))
            "user/version" -> ok("Version")
            "user/country" -> {
                val prices = seed.products.map { price(it) }
                ok("Countries and filters", mapOf(
                    "country_list" to seed.countries.map { mapOf("iso_code_2" to it.code, "name" to it.name, "country_id" to it.id, "status" to "1") },
                    "brands" to seed.brands.map { mapOf("name" to it.name, "brand_id" to it.id) },
                    "manufacturers" to seed.manufacturers.map { mapOf("manufacturer_id" to it.id, "manufacturer_name" to it.name) },
                    "vehicle_model" to seed.manufacturers.flatMap { m -> m.vehicles.map { mapOf("manufacturer_id" to m.id, "vehicle_model_id" to it.id, "name" to it.name) } },
                    "vehicle_year" to vehicles().flatMap { m -> m.years.map { mapOf("year" to it.name, "vehicle_model_id" to m.id, "year_id" to it.id) } },
                    "price_range" to mapOf("max_price" to money(prices.maxOrNull() ?: BigDecimal.ZERO), "min_price" to money(prices.minOrNull() ?: BigDecimal.ZERO))))
            }
            "user/state" -> {
                val c = seed.countries.firstOrNull { it.id == v("country_id") } ?: refuse(404, "Unknown country")
                ok("States", mapOf("state_list" to c.states.map { mapOf("zone_id" to it.id, "code" to it.code, "name" to it.name, "status" to "1") }))
            }
            "filter/category" -> ok("Categories", mapOf("category" to seed.categories.map { mapOf("category_name" to it.name, "category_id" to it.id) }))
            "filter/moreBrands" -> ok("Brands", mapOf("brand" to seed.brands.map { brandJson(it) }))
            "filter/find_parts_manufacturer" -> ok("Manufacturers", mapOf("manufacturer" to seed.manufacturers.map { mapOf("manufacturer_name" to it.name, "manufacture_id" to it.id) }))
            "filter/find_parts_vehicle" -> {
                val m = seed.manufacturers.firstOrNull { it.id == v("manufacturer_id") } ?: refuse(404, "No vehicles found")
                ok("Vehicles", mapOf("vehicle" to m.vehicles.map { mapOf("vehicle_id" to it.id, "vehicle_name" to it.name) }))
            }
            "filter/find_parts_year" -> {
                val m = vehicles().firstOrNull { it.id == v("vehicle_id") } ?: refuse(404, "No years found")
                ok("Years", mapOf("yearlist" to m.years.map { mapOf("year" to it.name, "year_id" to it.id) }))
            }
            "filter/productlist" -> {
                val u = userOrNull(f)
                fun ids(key: String) = v(key).split(',').map { it.trim() }.filter { it.isNotEmpty() }
                val (brands, cats, makers, models, years) = listOf("brand_id", "category_id", "manufacture", "vehicle_model", "vehicle_year").map { ids(it) }
                val min = v("min_price").toBigDecimalOrNull()
                val max = v("max_price").toBigDecimalOrNull()
                val found = seed.products.filter { p ->
                    p.title.contains(v("query"), true) && (brands.isEmpty() || p.brand in brands) && (cats.isEmpty() || p.category in cats) &&
                        (makers.isEmpty() || maker(p).id in makers) && (models.isEmpty() || p.vehicle in models) &&
                        (years.isEmpty() || years.any { fits(p, it) }) && (min == null || price(p) >= min) && (max == null || price(p) <= max)
                }
                val sorted = when (v("type")) {
                    "newest" -> found.sortedByDescending { it.added }
                    "popular" -> found.sortedWith(compareByDescending<Product> { it.views }.thenByDescending { it.rating.toDouble() })
                    "min" -> found.sortedBy { price(it) }
                    "max" -> found.sortedByDescending { price(it) }
                    else -> found
                }
                val page = sorted.drop(v("offset").toIntOrNull()?.coerceAtLeast(0) ?: 0).take(v("limit").toIntOrNull()?.takeIf { it > 0 } ?: Int.MAX_VALUE)
                if (page.isEmpty()) refuse(404, "No products found")
                ok("Products", mapOf("products" to page.map { card(it, u) }))
            }
            "filter/find_parts" -> {
                val u = userOrNull(f)
                val found = seed.products.filter { p ->
                    (v("manufacturer_id").isEmpty() || maker(p).id == v("manufacturer_id")) && (v("vehicle_id").isEmpty() || p.vehicle == v("vehicle_id")) &&
                        (v("vehicle_year").isEmpty() || fits(p, v("vehicle_year"))) && p.title.contains(v("text"), true) &&
                        (v("category").isEmpty() || seed.categories.any { it.id == p.category && (it.name.equals(v("category"), true) || it.id == v("category")) })
                }
                if (found.isEmpty()) refuse(404, "No products found")
                ok("Products", mapOf("products" to found.map { card(it, u) }))
            }
            "filter/suggestion" -> {
                val q = v("query")
                ok("Suggestions", mapOf("suggestions" to if (q.isEmpty()) emptyList() else seed.products.map { it.title }.filter { it.contains(q, true) }.take(10)))
            }
            "filter/productview" -> {
                val u = userOrNull(f)
                val p = product(v("product_id"))
                p.views++
                val vehicle = vehicles().first { it.id == p.vehicle }
                ok("Product details", mapOf("product_details" to mapOf(
                    "short_description" to p.description.substringBefore(". ").removeSuffix(".") + ".", "manufacturer_id" to maker(p).id,
                    "rating" to p.rating, "description" to p.description, "more_info" to p.info, "brand_name" to brand(p).name,
                    "thumbs_path" to listOf(image("p${p.id}-thumb"), image("p${p.id}-2-thumb")), "title" to p.title, "brand_id" to p.brand,
                    "number_of_views" to p.views, "img_path" to listOf(image("p${p.id}"), image("p${p.id}-2")), "price" to p.price,
                    "stock" to p.stock, "category" to seed.categories.first { it.id == p.category }.name, "vehicle_id" to p.vehicle,
                    "vehicle_name" to vehicle.name, "manufacturer_name" to maker(p).name, "cart_qty" to qty(u, p).toString(), "favorite" to favorite(u, p))))
            }
            "user/wishList" -> {
                val u = user(f)
                val list = wishes[u.id].orEmpty().map { product(it) }
                ok(if (list.isEmpty()) "Your wish list is empty" else "Wish list", mapOf("wishlist" to list.map {
                    mapOf("path" to image("p${it.id}"), "product _id" to it.id, "price" to it.price, "title" to it.title, "status" to it.stock, "cart_qty" to qty(u, it).toString())
                }))
            }
            "user/add_wish" -> {
                val u = user(f)
                wishes.getOrPut(u.id) { LinkedHashSet() }.add(product(v("product_id")).id)
                ok("Added to wish list")
            }
            "user/remove_wish" -> {
                val u = user(f)
                wishes[u.id]?.remove(product(v("product_id")).id)
                ok("Removed from wish list")
            }
            "cart/update" -> {
                val u = user(f)
                val p = product(v("product_id"))
                val q = v("qty").toIntOrNull() ?: refuse(400, "Invalid quantity")
                if (q < 1) refuse(400, "Quantity must be at least 1")
                if (p.stock != "available") refuse(400, "Product is out of stock")
                carts.getOrPut(u.id) { LinkedHashMap() }[p.id] = q
                ok("Cart updated", counts(u))
            }
            "cart/delete" -> {
                val u = user(f)
                carts[u.id]?.remove(product(v("product_id")).id) ?: refuse(404, "Product is not in the cart")
                ok("Removed from cart", counts(u))
            }
            "cart/list" -> {
                val u = user(f)
                val items = carts[u.id].orEmpty().map { (id, q) -> product(id) to q }
                val total = items.fold(BigDecimal.ZERO) { sum, (p, q) -> sum + price(p) * q.toBigDecimal() }
                ok(if (items.isEmpty()) "Your cart is empty" else "Cart", mapOf(
                    "cart_list" to items.map { (p, q) ->
                        mapOf("image" to image("p${p.id}"), "coupon" to "", "price" to p.price, "subtotal" to money(price(p) * q.toBigDecimal()),
                            "qty" to q.toString(), "name" to p.title, "tax" to "0", "id" to p.id, "option" to emptyMap<String, Any>())
                    },
                    // No shipping charge and no tax: grand_total = total + ship_total + tax_total = total.
                    "total" to money(total), "ship_total" to "0", "tax_total" to "0", "grand_total" to money(total)))
            }
            "cart/checkout" -> {
                val c = runCatching { JsonParser.parseString(body).asJsonObject }.getOrNull() ?: refuse(400, "Invalid checkout request")
                fun s(key: String) = c.get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                val u = users.firstOrNull { it.id == s("user_id") } ?: refuse(401, "User not found")
                val cart = carts[u.id].orEmpty()
                if (cart.isEmpty()) refuse(400, "Your cart is empty")
                val address = addresses.firstOrNull { it.id == s("ship_address") && it.userId == u.id } ?: refuse(400, "Unknown shipping address")
                val rows = cart.map { (id, q) -> OrderRow(product(id), q) }
                val total = rows.fold(BigDecimal.ZERO) { sum, r -> sum + price(r.product) * r.qty.toBigDecimal() }
                val order = Order((1000 + nextId().toInt()).toString(), u.id, rows, address.id, money(total), s("payment_request_id"),
                    c.get("payment_details")?.takeIf { it.isJsonObject }?.asJsonObject)
                orders.add(order)
                carts.remove(u.id)
                ok("Order placed successfully", mapOf("order_id" to order.id) + counts(u))
            }
            "filter/orderlist" -> {
                val u = user(f)
                val rows = orders.filter { it.userId == u.id }.reversed().flatMap { o ->
                    o.rows.map {
                        mapOf("path" to image("p${it.product.id}"), "price" to price(it.product), "product_id" to it.product.id,
                            "name" to it.product.title, "quantity" to it.qty, "order_id" to o.id, "del_status" to "Pending")
                    }
                }
                ok(if (rows.isEmpty()) "No orders yet" else "Orders", mapOf("orderlist" to rows))
            }
            "user/shippingaddress_add" -> {
                val u = user(f)
                listOf("name", "mobile", "address", "area", "pincode", "country_id", "state_code").firstOrNull { v(it).isEmpty() }
                    ?.let { refuse(400, "${it.replace('_', ' ').replaceFirstChar { c -> c.uppercase() }} is required") }
                val country = seed.countries.firstOrNull { it.id == v("country_id") } ?: refuse(400, "Unknown country")
                val state = country.states.firstOrNull { it.code == v("state_code") || it.id == v("state_code") } ?: refuse(400, "Unknown state")
                val a = Address(nextId(), u.id, f, state.name)
                addresses.add(a)
                ok("Address added successfully", mapOf("shipping_address" to listOf(addressJson(a))))
            }
            "user/shippingaddress_list" -> {
                val u = user(f)
                val list = addresses.filter { it.userId == u.id }.map { addressJson(it) }
                ok(if (list.isEmpty()) "No addresses yet" else "Addresses", mapOf("shipping_address" to list))
            }
            else -> reply(404, "Unknown path: $path")
        }
    }

    private fun nextId() = (++lastId).toString()

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun userOrNull(f: Map<String, String>) = users.firstOrNull { it.id == f["user_id"] }

    private fun user(f: Map<String, String>) = userOrNull(f) ?: refuse(401, "User not found")

    private fun product(id: String) = seed.products.firstOrNull { it.id == id } ?: refuse(404, "Product not found")

    private fun vehicles() = seed.manufacturers.flatMap { it.vehicles }

    private fun maker(p: Product) = seed.manufacturers.first { m -> m.vehicles.any { it.id == p.vehicle } }

    private fun brand(p: Product) = seed.brands.first { it.id == p.brand }

    /** A year filter matches a product fitting that year id, or that year ("2019") of its vehicle. */
    private fun fits(p: Product, year: String) =
        year in p.years || vehicles().first { it.id == p.vehicle }.years.any { it.id in p.years && it.name == year }

    private fun price(p: Product) = BigDecimal(p.price)

    /** Plain amount without trailing zeros: 0 -> "0", 2998.00 -> "2998", 349.50 -> "349.5". */
    private fun money(d: BigDecimal): String = if (d.signum() == 0) "0" else d.stripTrailingZeros().toPlainString()

    private fun qty(u: User?, p: Product) = u?.let { carts[it.id]?.get(p.id) } ?: 0

    private fun favorite(u: User?, p: Product) = u != null && wishes[u.id]?.contains(p.id) == true

    private fun image(name: String) = "${base}images/$name.png"

    /** Cart and notification badges: the number of different products in the cart, and no notifications. */
    private fun counts(u: User?) = mapOf("cart_count" to (u?.let { carts[it.id]?.size } ?: 0).toString(), "note_count" to "0")

    private fun card(p: Product, u: User?) = mapOf("path" to image("p${p.id}"), "price" to p.price, "product_id" to p.id, "title" to p.title,
        "favorite" to favorite(u, p), "rating" to p.rating, "cart_qty" to qty(u, p).toString())

    private fun brandJson(b: Item) = mapOf("path" to image("brand${b.id}"), "brand_name" to b.name, "brand_id" to b.id)

    private fun userJson(u: User) = mapOf("user_id" to u.id, "phone" to u.phone, "user_name" to u.first, "user_token" to u.token,
        "sur_name" to u.last, "path" to u.path, "email" to u.email)

    private fun profileJson(u: User) = mapOf("path" to u.path, "user_id" to u.id, "phone" to u.phone, "last_name" to u.last,
        "first_name" to u.first, "email" to u.email)

    private fun addressJson(a: Address) = mapOf("area" to a.f["area"], "address" to a.f["address"], "user_id" to a.userId,
        "city" to a.f["city"].orEmpty(), "name" to a.f["name"], "mobile" to a.f["mobile"], "adrs_id" to a.id, "state" to a.state,
        "landmark" to a.f["landmark"].orEmpty())

    /** Splits a multipart/form-data body into its parts; bytes go through ISO-8859-1 unchanged. */
    private fun multipart(type: String, body: ByteArray): List<Part> {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"')
        return String(body, Charsets.ISO_8859_1).split(boundary).drop(1).mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "")
            if (head.isBlank()) return@mapNotNull null
            fun attr(a: String) = Regex("[; ]$a=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val partType = head.lines().firstOrNull { it.startsWith("Content-Type:", true) }?.substringAfter(':')?.trim()
            Part(attr("name").orEmpty(), attr("filename"), partType, chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }
}

/** Decodes an application/x-www-form-urlencoded body. */
internal fun formFields(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}
