/*
 * Stand-in for the payment SDK's checkout options (a billing service that is not served here):
 * the setters under the minified names the app calls; the fields are for tests to read.
 */
package id.durianpay.android.h;

public class a {
    public String environment;
    public String locale;
    public String siteName;
    public String currency;
    public String orderId;
    public String customerName;
    public String customerEmail;
    public String customerPhone;
    public String description;
    public String callbackUrl;
    public String metadata;

    public void v(String environment) { this.environment = environment; }
    public void w(String locale) { this.locale = locale; }
    public void y(String siteName) { this.siteName = siteName; }
    public void u(String currency) { this.currency = currency; }
    public void x(String orderId) { this.orderId = orderId; }
    public void s(String customerName) { this.customerName = customerName; }
    public void t(String customerEmail) { this.customerEmail = customerEmail; }
    public void c(String customerPhone) { this.customerPhone = customerPhone; }
    public void a(String description) { this.description = description; }
    public void b(String callbackUrl) { this.callbackUrl = callbackUrl; }
    public void d(String metadata) { this.metadata = metadata; }
}
