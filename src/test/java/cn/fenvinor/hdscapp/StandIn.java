package cn.fenvinor.hdscapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/**
 * Test helper: runs the server stand-in (stubs/host) for a test, and runs the main looper while the
 * app waits for its replies, which OkHttp delivers from its own threads.
 */
public final class StandIn {

    private static final Pattern SMS = Pattern.compile("SMS to (\\d+): your verification code is (\\d{6})");

    private StandIn() {
    }

    public static void start() throws Exception {
        StandInServer.start(0);
    }

    public static void stop() {
        StandInServer.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** True when a line of the server's log contains the text. */
    public static boolean logged(String text) {
        return StandInServer.log().stream().anyMatch(line -> line.contains(text));
    }

    /** The last verification code that the server sent to the phone, read from its log. */
    public static String smsCode(String phone) {
        String code = null;
        List<String> log = StandInServer.log();
        for (String line : log) {
            Matcher m = SMS.matcher(line);
            if (m.find() && m.group(1).equals(phone)) {
                code = m.group(2);
            }
        }
        return code;
    }
}
