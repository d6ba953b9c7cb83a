package j.z;

import java.io.File;
import java.io.IOException;

// Static facade that forwards to the implementation classes.
public final class d_2 extends h_2 {
    /**
     * Forwards to f_2.a; any IOException it throws reaches the caller unchanged.
     */
    public static byte[] a(File file) throws IOException {
        return f_2.a(file);
    }

    /**
     * Forwards to f_2.b; IOException is passed through.
     */
    public static void b(File file, byte[] bytes) throws IOException {
        f_2.b(file, bytes);
    }

    public static String c(File file) {
        return h_2.c(file);
    }
}
