/*
 * Stand-in for the payment SDK's failure (a billing service that is not served here), under the
 * name the app calls.
 */
package id.durianpay.android.h;

public class c_2 {
    private final String reason;

    public c_2(String reason) {
        this.reason = reason;
    }

    /** Why the payment failed. */
    public String a() {
        return reason;
    }
}
