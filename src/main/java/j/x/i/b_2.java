/*
 * Forwards each static call unchanged to c_2, or to the inherited d_2.c, and returns whatever
 * comes back. The class keeps no state of its own.
 */
package j.x.i;

import j.a0.b.p_2;
import j.t_2;

// Static facade that forwards to the implementation classes.
public final class b_2 extends d_2 {
    public static <R, T> j.x.d_2<t_2> a(p_2<? super R, ? super j.x.d_2<? super T>, ? extends Object> block, R receiver, j.x.d_2<? super T> completion) {
        return c_2.a(block, receiver, completion);
    }

    public static <T> j.x.d_2<T> b(j.x.d_2<? super T> continuation) {
        return c_2.b(continuation);
    }

    public static Object c() {
        return d_2.c();
    }
}
