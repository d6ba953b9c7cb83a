/*
 * Runs SirkaDurianPayActivity under Robolectric with a SirkaDpayOptions extra and checks the
 * result it sets on itself: result code 991 and a serialized PaymentResult under the
 * "PaymentResult" key. The start helper only creates the activity, so each test reads what
 * creation alone leaves behind, and result() checks the code before reading the extra. The cases
 * are an unpaid checkout, a paid one, a close without a reason and a missing extra. The unpaid
 * case also checks the values read back through lastOptions.
 */
package me.circle24.app

import android.content.Intent
import me.circle24.app.models.PaymentResult
import me.circle24.app.models.SendStatus
import me.circle24.app.models.SirkaDpayOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SirkaDurianPayActivityTest {
    private val options = SirkaDpayOptions(
        "ORD-1", "Ayu", "ayu@example.com", "+62811", "Coaching", "https://example.com/cb", "{\"plan\":\"m\"}"
    )

    /**
     * The extra is added only when non-null, so start(null) builds an intent without the options
     * key. The activity is only created, not started or resumed.
     */
    private fun start(extra: SirkaDpayOptions?): SirkaDurianPayActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SirkaDurianPayActivity::class.java)
        if (extra != null) intent.putExtra("SirkaDpayOptions", extra)
        return Robolectric.buildActivity(SirkaDurianPayActivity::class.java, intent).create().get()
    }

    private fun result(activity: SirkaDurianPayActivity): PaymentResult {
        assertEquals(991, shadowOf(activity).resultCode)
        // If the activity set no "PaymentResult" extra, the null cast to the non-null
        // PaymentResult type throws here.
        return shadowOf(activity).resultIntent.getSerializableExtra("PaymentResult") as PaymentResult
    }

    @Test
    fun unpaidCheckoutReturnsErrorAndPassesTheOptionsOn() {
        val activity = start(options)
        val result = result(activity)
        assertTrue(activity.isFinishing)
        assertEquals(SendStatus.error, result.status)
        // The failure message is the result text, so a failing run shows what the activity
        // actually returned.
        assertTrue(result.text, result.text.contains("ORD-1"))

        val sent = id.durianpay.android.a.lastOptions()
        // The first four expected values (production, id, Sirka, IDR) are not in the options
        // object. The remaining seven are the option fields in constructor order.
        assertEquals(
            listOf("production", "id", "Sirka", "IDR", "ORD-1", "Ayu", "ayu@example.com", "+62811",
                "Coaching", "https://example.com/cb", "{\"plan\":\"m\"}"),
            listOf(sent.environment, sent.locale, sent.siteName, sent.currency, sent.orderId,
                sent.customerName, sent.customerEmail, sent.customerPhone, sent.description,
                sent.callbackUrl, sent.metadata)
        )
    }

    @Test
    fun paidCheckoutReturnsSuccessWithThePaymentId() {
        // Comes before start because the result is read straight after creation. The test expects
        // this id back as the result text, with success status.
        id.durianpay.android.a.paid("pay_42")
        assertEquals(PaymentResult("pay_42", SendStatus.success), result(start(options)))
    }

    @Test
    fun closeWithoutReasonReturnsCloseWithEmptyText() {
        val activity = start(options)
        // Called directly on the created activity with null. The test expects a close result whose
        // text is the empty string.
        activity.P(null)
        assertEquals(PaymentResult("", SendStatus.close), result(activity))
    }

    @Test
    fun missingOptionsExtraThrows() {
        // The exception surfaces from create() inside start, so assertThrows sees it directly.
        assertThrows(NullPointerException::class.java) { start(null) }
    }
}
