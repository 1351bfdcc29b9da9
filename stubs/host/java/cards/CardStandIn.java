/*
 * Stands for the LED controller cards the app talks to: one single-colour and one full-colour
 * card, both on 127.0.0.1 (single-colour: UDP and TCP 6101, Wi-Fi HTTP 6104; full-colour: UDP
 * and TCP 9527). start() also sets the app's "card.host" setting to 127.0.0.1, so its search and
 * the XR809 upgrade's own address point at this machine.
 */
package cards;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

public final class CardStandIn {
    public static final String HOST = "127.0.0.1";

    private static SimpleColorCardStandIn simpleColor;
    private static FullColorCardStandIn fullColor;
    private static FileChannel lockChannel;
    private static FileLock lock;

    private CardStandIn() {
    }

    /** Starts both cards afresh. */
    public static synchronized void start() throws IOException {
        stop();
        lockChannel = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "card-stand-in.lock").toPath(),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        lock = lockChannel.lock();
        System.setProperty("card.host", HOST);
        simpleColor = new SimpleColorCardStandIn();
        simpleColor.start(HOST);
        fullColor = new FullColorCardStandIn();
        fullColor.start(HOST);
    }

    public static synchronized void stop() {
        if (simpleColor != null) {
            simpleColor.stop();
            simpleColor = null;
        }
        if (fullColor != null) {
            fullColor.stop();
            fullColor = null;
        }
        try {
            if (lock != null) {
                lock.release();
            }
            if (lockChannel != null) {
                lockChannel.close();
            }
        } catch (IOException ignored) {
        }
        lock = null;
        lockChannel = null;
    }

    /** Binds a card's TCP port, which can be bound again at once after the card stops. */
    static ServerSocket bindTcp(InetAddress address, int port) throws IOException {
        ServerSocket tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, port));
        return tcp;
    }

    /** Runs one of a card's serving loops on a daemon thread of its own. */
    static Thread serve(Runnable loop, String name) {
        Thread thread = new Thread(loop, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** Closes a card's sockets and waits for the threads that served them. */
    static void close(DatagramSocket udp, ServerSocket tcp, Thread... threads) {
        if (udp != null) {
            udp.close();
        }
        try {
            if (tcp != null) {
                tcp.close();
            }
        } catch (IOException ignored) {
        }
        // the ports are free once the threads that waited on them are gone
        for (Thread thread : threads) {
            if (thread != null) {
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public static synchronized SimpleColorCardStandIn simpleColor() {
        return simpleColor;
    }

    public static synchronized FullColorCardStandIn fullColor() {
        return fullColor;
    }
}
