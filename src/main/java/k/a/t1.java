/*
 * Forwards each static call unchanged to u1, passing the job or context and any cancellation cause
 * straight through. The variants that take mask and marker pass those two extra arguments along as
 * well.
 */
package k.a;

import java.util.concurrent.CancellationException;

// Static facade that forwards to the implementation class.
public final class t1 {
    public static final t_2 a(p1 job) {
        return u1.a(job);
    }

    public static t_2 b(p1 job, int mask, Object marker) {
        return u1.b(job, mask, marker);
    }

    public static final void c(j.x.g_2 context, CancellationException cause) {
        u1.c(context, cause);
    }

    public static void d(j.x.g_2 context, CancellationException cause, int mask, Object marker) {
        u1.d(context, cause, mask, marker);
    }

    public static final void e(j.x.g_2 context) {
        u1.e(context);
    }

    public static final void f(p1 job) {
        u1.f(job);
    }
}
