/*
 * Logging facade whose five methods all have empty bodies, so every call, including the scanner
 * service's messages, produces no output.
 */
package hpl.kivii.choosefile.util;

public class L {

    private static final String TAG = "COMMON_TAG";

    public static void d(Object msg) {
    }

    public static void v(Object msg) {
    }

    public static void i(Object msg) {
    }

    public static void e(Object msg) {
    }

    public static void w(Object msg) {
    }
}
