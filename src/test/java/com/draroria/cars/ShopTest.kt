package com.draroria.cars

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.draroria.cars.data.models.request.Input
import com.draroria.cars.data.retrofit.ApiClient
import com.draroria.cars.data.retrofit.PaymentApiClient
import com.draroria.cars.helper.AppPreference
import com.draroria.cars.stubs.PaymentGateway
import com.draroria.cars.stubs.ShopServer
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowListPopupWindow
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests: the app runs in Robolectric against the stand-in shop server and payment
 * gateway from stubs/, and each test drives its screens as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
abstract class ShopTest {

    @Before
    fun startServers() {
        ApiClient.LIVE_URL = ShopServer.start()
        PaymentApiClient.BASE_URL = PaymentGateway.start()
        ShopServer.reset()
        LaunchActivity.PAGE = ""
        AppPreference.getInstance().initialize(RuntimeEnvironment.getApplication()).clear()
    }

    /** Runs the main looper until [done] holds, giving the server's replies up to ten seconds. */
    fun waitFor(what: String = "the screen", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Lets the delayed tasks of the next [millis] run, e.g. the splash's hand-over. */
    fun pass(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Builds the activity that [from] started last, with the intent it was given. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        assert(intent.component?.className == type.name) { "started ${intent.component}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the app from its launcher as a guest and waits for Home. */
    fun startApp(): CarActivity {
        val launch = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        pass(1000)
        val car = next(launch, CarActivity::class.java)
        waitFor("Home") { car.findViewById<RecyclerView>(R.id.homeList)?.adapter != null }
        return car
    }

    /** Registers a user at the shop server and signs the app in as that user, as the sign-in page does. */
    fun signIn(name: String = "Asha", password: String = "secret1") {
        ShopServer.start()
        val api = ApiClient.apiServices!!
        api.registerUser(name, "Nair", "Kochi", "9876543210", "${name.lowercase()}@mail.com", password).blockingFirst()
        val user = api.login(name, password).blockingFirst().data!!.user!!
        AppPreference.getInstance().write(true, "login")
        AppPreference.getInstance().addUser(user)
    }

    private fun server(stub: Any) = stub.javaClass.getDeclaredField("server").apply { isAccessible = true }.get(stub) as MockWebServer

    /** The requests a stand-in server received since the last call (read from its MockWebServer). */
    fun received(stub: Any): List<RecordedRequest> =
        generateSequence { server(stub).takeRequest(1, TimeUnit.MILLISECONDS) }.toList()

    /** Runs [block] while every reply of the shop server passes through [change], e.g. delayed or broken. */
    fun <T> replies(change: (MockResponse) -> MockResponse, block: () -> T): T {
        val server = server(ShopServer)
        val shop = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = change(shop.dispatch(request))
        }
        try {
            return block()
        } finally {
            server.dispatcher = shop
        }
    }

    /** Lets replies that nothing on screen waits for arrive, for half a second. */
    fun settle() = repeat(25) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun type(activity: Activity, id: Int, value: String) = activity.findViewById<EditText>(id).setText(value)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the pick-from-list field [id] and picks [value] from the list that pops up under it. */
    fun pick(car: Activity, id: Int, value: String) {
        waitFor("the list under $id") {
            click(car, id)
            ShadowListPopupWindow.getLatestListPopupWindow()?.takeIf { it.anchorView?.id == id && it.isShowing } != null
        }
        val popup: ListPopupWindow = ShadowListPopupWindow.getLatestListPopupWindow()
        val adapter = popup.listView!!.adapter
        adapter.getView((0 until adapter.count).first { adapter.getItem(it) == value }, null, popup.listView).performClick()
        assertEquals(value, text(car, id))
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun destination(activity: FragmentActivity): Int = activity.findNavController(R.id.nav_host_fragment).currentDestination!!.id

    /** Every text shown under [view], for asserting on a whole screen. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row at [position] of the list [id], laid out. */
    fun row(activity: Activity, id: Int, position: Int): View {
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
