/*
 * Runs one payment through the payment SDK and returns the outcome to its caller. onCreate reads
 * SirkaDpayOptions from the intent, fills the SDK's transaction object with fixed literals and the
 * option fields, and starts the SDK with this activity as listener. The callbacks W, d0 and P each
 * wrap a message and a SendStatus (success, error or close) in a PaymentResult. They store it
 * under the key "PaymentResult", the class's simple name, set result code 991, and finish.
 */
package me.circle24.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import me.circle24.app.models.PaymentResult
import me.circle24.app.models.SendStatus
import me.circle24.app.models.SirkaDpayOptions

class SirkaDurianPayActivity : AppCompatActivity(), id.durianpay.android.b.a {
    /**
     * The cast in onCreate throws when the options extra is missing, because the target type is
     * non-null.
     */
    private  lateinit var sirkaDurianPayOptions: SirkaDpayOptions

    companion object {}

    override fun W(dPayPaymentSuccessData: id.durianpay.android.h.d_2?) {
        val returnIntent = Intent()
        returnIntent.putExtra(
            PaymentResult::class.simpleName,
            PaymentResult(
                dPayPaymentSuccessData?.a().toString(),
                SendStatus.success
            )
        )
        setResult(991, returnIntent)
        finish()
    }

    override fun d0(dPayPaymentError: id.durianpay.android.h.c_2?) {
        val returnIntent = Intent()
        returnIntent.putExtra(
            PaymentResult::class.simpleName,
            PaymentResult(
                dPayPaymentError?.a().toString(),
                SendStatus.error
            )
        )
        setResult(991, returnIntent)
        finish()
    }

    override fun P(p0: String?) {
        val returnIntent = Intent()
        returnIntent.putExtra(
            PaymentResult::class.simpleName,
            PaymentResult(p0 ?: "", SendStatus.close)
        )
        setResult(991, returnIntent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sirka_durian_pay)
        sirkaDurianPayOptions = (intent.getSerializableExtra(SirkaDpayOptions::class.simpleName) as SirkaDpayOptions)

        // The locale, currency and other literals are fixed. Only the order, customer,
        // description, callback and metadata fields vary with the options.
        val transdata = id.durianpay.android.h.a()
        transdata.v("production")
        transdata.w("id")
        transdata.y("Sirka")
        transdata.u("IDR")
        transdata.x(sirkaDurianPayOptions.orderId)
        transdata.s(sirkaDurianPayOptions.customerName)
        transdata.t(sirkaDurianPayOptions.customerEmail)
        transdata.c(sirkaDurianPayOptions.customerPhone)
        transdata.a(sirkaDurianPayOptions.description)
        transdata.b(sirkaDurianPayOptions.callbackUrl)
        transdata.d(sirkaDurianPayOptions.metadata)

        val sdk = id.durianpay.android.a.c(this)
        val funcListener = this
        val parms = transdata

        sdk.a(parms,funcListener)
    }
}
