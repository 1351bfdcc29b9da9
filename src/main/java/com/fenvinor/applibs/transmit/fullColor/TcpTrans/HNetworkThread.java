/*
 * Runs one background thread that owns a Selector and multiplexes reads for every registered TCP
 * client. RegisterSelect adds a session marked disconnected; on each loop pass DisposeListenList
 * calls Connect for such sessions and, when the client reports success, registers the channel for
 * reads and marks it connected. The loop then waits up to SELECT_TIME_OUT milliseconds for
 * readable channels, maps each ready channel back to its client and calls DisposeReadSignal on it.
 * The session list is shared by caller threads and the loop thread, so each method that reads or
 * changes it after construction is synchronized on the thread object.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class HNetworkThread extends Thread{
    private HNetworkThread() {
        // If Selector.open fails, selector_ stays null and run returns at once, so no client is
        // served.
        try {
            selector_ = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        quitFlag_ = false;
        listens_ = new LinkedList<>();
    }

    /**
     * Volatile for double-checked locking: the second null check inside the lock keeps two callers
     * from creating, and starting, two threads.
     */
    private static volatile HNetworkThread instance_ = null;

    public static HNetworkThread GetInstance() {
        if (instance_ == null) {
            synchronized (HNetworkThread.class) {
                if (instance_ == null) {
                    instance_ = new HNetworkThread();
                    instance_.start();
                }
            }
        }
        return instance_;
    }

    public synchronized void RegisterSelect(HTcpClient client_, SocketChannel clientSocket_) {
        if (client_ == null || clientSocket_ == null) {
            return;
        }
        // New sessions start as kDisconnecting, so the connect happens on the loop thread during
        // its next pass, not in the caller.
        HListenSession session = new HListenSession();
        session.client_ = client_;
        session.clientSocket_ = clientSocket_;
        listens_.add(session);
    }

    public synchronized void UnregisterSelect(HTcpClient client_, SocketChannel clientSocket_) {
        int len = listens_.size();
        // Matching is by reference on both client and channel; only the first match is removed,
        // and no match is a no-op.
        for (int i =0; i < len; i++) {
            HListenSession session = listens_.get(i);
            if(session.client_ == client_ && session.clientSocket_ == clientSocket_) {
                listens_.remove(i);
                return;
            }
        }
    }

    @Override
    public void run() {
        if (selector_ == null) {
            return;
        }

        while(!quitFlag_) {
            try {
                DisposeListenList();
                // With no channel registered the thread sleeps instead of selecting, so the pass
                // repeats about once per timeout until a Connect succeeds.
                if (selector_.keys().isEmpty()) {
                    Thread.sleep(SELECT_TIME_OUT);
                    continue;
                }

                // An empty select goes straight to the next pass, so pending connects are retried
                // at least once per timeout.
                if(selector_.select(SELECT_TIME_OUT) == 0){
                    continue;
                }

                Set<SelectionKey> keys = selector_.selectedKeys();
                Iterator<SelectionKey> keyIterator = keys.iterator();
                while(keyIterator.hasNext()) {
                    SelectionKey key = keyIterator.next();
                    if (key == null) {
                        continue;
                    }
                    SocketChannel clientSocket = (SocketChannel) key.channel();
                    HTcpClient client_ = FindTcpClient(clientSocket);
                    if (client_ == null) {
                        RemoveSession(clientSocket);
                        continue;
                    }
                    if (key.isReadable()) {
                        // Reading runs in the client's DisposeReadSignal on this thread, so a slow
                        // handler delays every other client.
                        client_.DisposeReadSignal();
                    }
                }
                //每次select后，必须调用selectedKeys()的remove()或clear()方法，否则会一直select到key祖册过的事件
                selector_.selectedKeys().clear();
            } catch (IOException e) {
                // Errors are printed and the loop keeps running.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs with the lock held, so Connect calls for pending sessions make RegisterSelect and
     * UnregisterSelect on other threads wait until the pass ends.
     */
    private synchronized void DisposeListenList() throws IOException, InterruptedException {
        int len =listens_.size();
        for (int i =0; i < len; i++) {
            HListenSession session = listens_.get(i);
            if (session == null){
                listens_.remove(i);
                // Decrementing both keeps the index on the element that shifted into the removed
                // slot.
                len--;
                i--;
            }
            else if (session.status_ == HConnectStatus.kDisconnecting) {
                if(session.client_ != null) {
                    session.client_.Connect();
                    // A failed Connect leaves the session kDisconnecting, so it is retried on the
                    // next pass.
                    if (session.client_.GetErrorCode() == HTcpClient.HErrorCode.success) {
                        session.clientSocket_.register(selector_,SelectionKey.OP_READ);
                        session.status_ = HConnectStatus.kConnecting;
                    }
                }
            }
        }
    }

    private synchronized HTcpClient FindTcpClient(SocketChannel clientSocket_) {
        if (clientSocket_ == null) {
            return null;
        }
        HListenSession session = null;
        int len =listens_.size();
        for (int i =0; i < len; i++) {
            session = listens_.get(i);
            if(session.clientSocket_ == clientSocket_) {
                break;
            }
            // Reset on each miss so a scan with no match returns null.
            session = null;
        }
        return session == null ? null : session.client_;
    }

    private synchronized void RemoveSession(SocketChannel clientSocket_) {
        int len =listens_.size();
        for (int i =0; i < len; i++) {
            HListenSession session = listens_.get(i);
            if(session.clientSocket_ == clientSocket_) {
                listens_.remove(i);
                return;
            }
        }
    }

    private class HListenSession {
        public HTcpClient client_;
        public SocketChannel clientSocket_;
        public HConnectStatus status_;

        public HListenSession() {
            client_ = null;
            clientSocket_ = null;
            status_ = HConnectStatus.kDisconnecting;
        }
    }

    private enum HConnectStatus {
        kConnecting,
        kDisconnecting
    }

    /**
     * Milliseconds, used both for the idle sleep and for the select timeout.
     */
    private static final int SELECT_TIME_OUT = 1000;

    private boolean quitFlag_;
    private Selector selector_;
    private List<HListenSession> listens_;
}
