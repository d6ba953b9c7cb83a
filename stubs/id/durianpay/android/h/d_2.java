/*
 * Stand-in for the payment SDK's success data (a billing service that is not served here),
 * under the name the app calls.
 */
package id.durianpay.android.h;

public class d_2 {
    private final String paymentId;

    public d_2(String paymentId) {
        this.paymentId = paymentId;
    }

    /** The payment's id. */
    public String a() {
        return paymentId;
    }
}
