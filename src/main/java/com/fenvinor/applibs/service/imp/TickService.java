/*
 * Searches for cards in the background: onCreate starts one Searcher thread per codec, and
 * onDestroy stops them. Each Searcher works in rounds of ROUND_MILLIS. In each round it moves its
 * family's ConnectionState count on and sends the codec's probe. It then receives replies until
 * the round's deadline, passing each parsed reply to handle. handle sends any answer packet and
 * gives the entity to CardManager.
 */
package com.fenvinor.applibs.service.imp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvinor.applibs.entity.PacketEntity;

import app.card.CardManager;
import app.tick.ConnectionState;
import app.tick.FcTickAdapter;
import app.tick.ScTickAdapter;
import net.renvatec.PacketCodec;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Card search, started by the home screen. One thread per card family sends its adapter's search
 * packet every round, answers each reply that asks for an answer, and hands what the cards report
 * to CardManager. Each round moves the family's ConnectionState count on, so a card stays online
 * while it has answered within the last six rounds.
 */
public class TickService extends Service {
    private static final String TAG = "TickService";
    private static final int ROUND_MILLIS = 2000;

    private Searcher[] searchers;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        searchers = new Searcher[]{new Searcher(new ScTickAdapter()), new Searcher(new FcTickAdapter())};
        for (Searcher searcher : searchers) {
            searcher.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Threads start in onCreate, not here, so repeated start calls add no searchers.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchers != null) {
            for (Searcher searcher : searchers) {
                searcher.quit();
            }
            // Clearing the array makes a later onDestroy skip the quit loop.
            searchers = null;
        }
    }

    /**
     * The search of one card family, on its own socket.
     */
    private static class Searcher extends Thread {
        private final PacketCodec codec;
        private volatile boolean running = true;
        /**
         * Volatile because quit, on another thread, must see the socket that run created.
         */
        private volatile DatagramSocket socket;

        Searcher(PacketCodec codec) {
            super("TickService-" + codec.getType());
            this.codec = codec;
        }

        void quit() {
            running = false;
            // interrupt wakes the sleep in the error path, and closing the socket makes a blocked
            // receive or send throw, which run treats as exit since running is already false.
            interrupt();
            DatagramSocket s = socket;
            if (s != null) {
                s.close();
            }
        }

        @Override
        public void run() {
            try {
                socket = new DatagramSocket();
                socket.setBroadcast(true);
            } catch (SocketException e) {
                Log.w(TAG, "socket: " + e);
                // Without a socket this thread ends at once, and its family is never searched.
                return;
            }
            // receive cuts any longer datagram to this buffer's length.
            byte[] buffer = new byte[9216];
            while (running) {
                // Type 0 counts as the single-colour family, and any other type as full colour.
                // The count moves on even when the send then fails.
                if (codec.getType() == 0) {
                    ConnectionState.incrementSimpleColorCount();
                } else {
                    ConnectionState.incrementFullColorCount();
                }
                // The deadline is fixed before sending. Example: a 30 ms send leaves 1970 ms for
                // the first receive.
                long roundEnd = System.currentTimeMillis() + ROUND_MILLIS;
                try {
                    DatagramPacket probe = codec.buildPacket();
                    if (probe != null) {
                        socket.send(probe);
                    }
                    long left;
                    while (running && (left = roundEnd - System.currentTimeMillis()) > 0) {
                        // left is above zero and at most ROUND_MILLIS, so the cast keeps it whole
                        // and a zero timeout, which would wait forever, cannot be set.
                        socket.setSoTimeout((int) left);
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            // The timeout equals what was left of the round, so it fires about
                            // when the round ends.
                            break;
                        }
                        handle(codec.parsePacket(reply));
                    }
                } catch (IOException e) {
                    // After quit, the exception comes from the closed socket and the thread exits
                    // without logging.
                    if (!running) {
                        return;
                    }
                    Log.w(TAG, "search: " + e);
                    try {
                        // Sleeping out the rest of the round keeps a failing send from looping
                        // without pause; max keeps the argument non-negative.
                        Thread.sleep(Math.max(0, roundEnd - System.currentTimeMillis()));
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
            socket.close();
        }

        private void handle(PacketEntity entity) throws IOException {
            // Replies without a card id get no answer and do not reach CardManager.
            if (entity == null || entity.cardId == null) {
                return;
            }
            if (entity.replyPacket != null) {
                // The answer is sent before CardManager is updated. A send failure throws into
                // run's catch and ends that round.
                socket.send(entity.replyPacket);
            }
            CardManager.getInstance().updateCard(entity);
        }
    }
}
