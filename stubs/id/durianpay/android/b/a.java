/*
 * Stand-in for the payment SDK's result listener (a billing service that is not served here),
 * under the minified names the app calls.
 */
package id.durianpay.android.b;

import id.durianpay.android.h.c_2;
import id.durianpay.android.h.d_2;

public interface a {
    /** Paid. */
    void W(d_2 success);

    /** Not paid, with the reason. */
    void d0(c_2 failure);

    /** The checkout was closed. */
    void P(String reason);
}
