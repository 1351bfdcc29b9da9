package cn.fenvinor.hdscapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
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

    /** A test rule that runs the server stand-in around each test. */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Exception {
                start();
            }

            @Override
            protected void after() {
                stop();
            }
        };
    }

    /**
     * Drops the app's singleton of the class (its static "instance"): it keeps the application it
     * first served, with that application's files and what it fetched, while each test has an
     * application and files of its own.
     */
    public static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Makes the phone's active network a connected Wi-Fi one, which the download screens ask for. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A handler on the main looper that keeps a copy of each message the app sends it. */
    public static Handler keeping(List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
    }

    /** Runs the main looper until the condition holds or 10 s of real time pass. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    /** Runs the main looper until the condition holds or the given real time passes. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
