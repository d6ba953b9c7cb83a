/*
 * Forwards both static calls unchanged to h_2 with the same arguments and returns its result. No
 * state is kept here.
 */
package k.a;

// Static facade that forwards to the implementation class.
public final class g_2 {
    public static final p1 a(j0 scope, j.x.g_2 context, l0 start, j.a0.b.p_2<? super j0, ? super j.x.d_2<? super j.t_2>, ? extends Object> block) {
        return h_2.a(scope, context, start, block);
    }

    public static p1 b(j0 scope, j.x.g_2 context, l0 start, j.a0.b.p_2 block, int mask, Object marker) {
        return h_2.b(scope, context, start, block, mask, marker);
    }
}
