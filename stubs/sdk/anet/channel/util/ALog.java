// Stand-in for Alibaba's network SDK (anet.channel.util.ALog): levelled logging to android.util.Log.
package anet.channel.util;

import android.util.Log;

import java.util.Arrays;

public class ALog {
    public enum Level { V, D, I, W, E }

    public static Level level = Level.D;

    public static boolean a(Level l) {
        return l.ordinal() >= level.ordinal();
    }

    public static void a(String msg, String seq, Object... args) {
        if (a(Level.D)) Log.d("awcn", format(msg, seq, args));
    }

    public static void b(String msg, String seq, Object... args) {
        if (a(Level.E)) Log.e("awcn", format(msg, seq, args));
    }

    public static void c(String msg, String seq, Object... args) {
        if (a(Level.W)) Log.w("awcn", format(msg, seq, args));
    }

    private static String format(String msg, String seq, Object... args) {
        return "[seq:" + seq + "] " + msg + (args.length > 0 ? " " + Arrays.toString(args) : "");
    }
}
