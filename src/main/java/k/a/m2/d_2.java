package k.a.m2;

import j.a0.b.p_2;
import j.t_2;

// Static facade that forwards to the implementation class.
public final class d_2 {
    /**
     * Forwards the block unchanged to e_2.a.
     */
    public static final <T> b_2<T> a(p_2<? super c_2<? super T>, ? super j.x.d_2<? super t_2>, ? extends Object> block) {
        return e_2.a(block);
    }
}
