/*
 * Stand-in for the payment SDK's entry point (a billing service that is not served here), under
 * the minified name the app calls. Every checkout answers unpaid, through the failure callback
 * with a reason, unless a test has called paid(paymentId) first: that answers the next checkout
 * only. The options of the last checkout are kept for tests to read.
 */
package id.durianpay.android;

import android.content.Context;

public class a {
    private static String paidId;
    private static id.durianpay.android.h.a lastOptions;

    /** The SDK instance. */
    public static a c(Context context) {
        return new a();
    }

    /** Checkout: answers the listener on the caller's (main) thread. */
    public void a(id.durianpay.android.h.a options, id.durianpay.android.b.a listener) {
        lastOptions = options;
        String paymentId = paidId;
        paidId = null;
        if (paymentId != null) {
            listener.W(new id.durianpay.android.h.d_2(paymentId));
        } else {
            listener.d0(new id.durianpay.android.h.c_2("order " + options.orderId + " is not paid"));
        }
    }

    /** For tests only: the next checkout answers paid with this payment id. */
    public static void paid(String paymentId) {
        paidId = paymentId;
    }

    /** For tests only: the options of the last checkout. */
    public static id.durianpay.android.h.a lastOptions() {
        return lastOptions;
    }
}
