/*
 * Runs one background thread that owns a NIO Selector and feeds incoming data to registered
 * sessions. register adds a session and its channel in the kDisconnecting state. On each loop pass
 * those sessions are advanced, and once a session's result is success its channel is registered
 * for reads and marked kConnecting. The thread then selects for up to one second and calls receive
 * on the session that owns each readable channel, matched by channel identity. The registration
 * list is shared with callers of register and unregister, and every compound access holds its
 * lock.
 */
package app.device.session;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * TCP通讯选择器线程
 */
public class SelectorThread extends Thread {
    /**
     * Pairs a session with its channel; the state starts at kDisconnecting so that processPending
     * picks up each new registration.
     */
    private static class Registration {
        public CommandResults session = null; // 注册的通讯会话
        public SocketChannel channel = null; // 注册的套接字通道
        public ChannelState state = ChannelState.kDisconnecting; // 连接状态
    }

    private enum ChannelState {
        kConnecting, // 已连接，等待数据
        kDisconnecting  // 未连接
    }

    private Selector selector; // 选择器实例
    /**
     * Checked at the top of each loop pass in run.
     */
    private boolean stopped; // 中断标志
    /**
     * Wrapped by Collections.synchronizedList. Loops still lock it explicitly, because iterating
     * by index and removing must be atomic as a whole, and synchronizing on the list uses the same
     * lock as its own methods.
     */
    private final List<Registration> registrations; // 通讯会话列表

    private static volatile SelectorThread instance;

    /**
     * If Selector.open fails, the selector stays null and run returns at once, so no registered
     * session is ever read.
     */
    private SelectorThread(){
        try {
            this.selector = Selector.open();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.stopped = false;
        this.registrations = Collections.synchronizedList(new ArrayList<Registration>());
    }

    // 处理未连接的链接并推进会话
    private void processPending() throws ClosedChannelException {
        // Runs on the selector thread before every select.
        synchronized(this.registrations) {
            for(int i = 0; i < this.registrations.size(); ++ i) {
                Registration registration = this.registrations.get(i);
                // 删除无效的注册
                if(null == registration) {
                    // Decrementing i keeps the element that shifted into slot i from being
                    // skipped.
                    this.registrations.remove(i);
                    -- i;
                    continue;
                }

                // 检查是否完成连接
                if(registration.state == ChannelState.kDisconnecting) {

                    // 推进会话流程
                    if(null != registration.session) {
                        // advance is called on each pass while the registration is still
                        // kDisconnecting. Once the result is success the channel joins the
                        // selector with OP_READ, and the kConnecting state keeps it from being
                        // advanced or registered again. A ClosedChannelException from register
                        // propagates to run, which logs it and ends that pass.
                        registration.session.advance();
                        // 如果已经连上了
                        if(registration.session.getResult() == CommandResults.SessionResultCode.success) {
                            registration.channel.register(selector, SelectionKey.OP_READ);
                            registration.state = ChannelState.kConnecting;
                        }
                    }
                }
            }
        }
    }

    // 查找指定通道的会话
    private CommandResults findSession(SocketChannel channel) {
        // Linear search by reference equality; returns null for a null channel or for one with no
        // registration.
        Registration registration = null;
        if(null == channel) {
            return null;
        }
        synchronized(this.registrations) {
            for(int i = 0; i < this.registrations.size(); ++ i) {
                Registration candidate = this.registrations.get(i);
                if(candidate.channel == channel) {
                    registration = candidate;
                    break;
                }
            }
        }

        if(null == registration) {
            return null;
        }

        return registration.session;
    }


    /**
     * Lazy singleton with double-checked locking. The volatile instance publishes the fully built
     * object, and the thread is started only once, inside the lock.
     */
    public static SelectorThread getInstance() {
        if(null == SelectorThread.instance) {
            synchronized (SelectorThread.class) {
                if (null == SelectorThread.instance) {
                    SelectorThread.instance = new SelectorThread();
                    SelectorThread.instance.start();
                }
            }
        }
        return SelectorThread.instance;
    }

    // 删除指定的通道
    private void removeChannel(SocketChannel channel) {
        synchronized(this.registrations) {
            for(int i = 0; i < this.registrations.size(); ++ i) {
                if(this.registrations.get(i).channel == channel) {
                    this.registrations.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 注册会话
     * @param session 待注册的会话
     * @param channel 待注册的socket通道
     */
    public void register(CommandResults session, SocketChannel channel) {
        // Null arguments are ignored silently.
        if((null == session) || (null == channel)) {
            return;
        }

        Registration registration = new Registration();
        registration.session = session;
        registration.channel = channel;

        synchronized(this.registrations) {
            this.registrations.add(registration);
        }
    }

    /**
     * 注销会话
     * @param session 待注销的会话
     * @param channel 待注销的socket通道
     */
    public void unregister(CommandResults session, SocketChannel channel) {
        // Removes only the first entry whose session and channel both match by reference.
        synchronized(this.registrations) {
            for(int i = 0; i < this.registrations.size(); ++ i) {
                Registration registration = this.registrations.get(i);
                if((registration.session == session) &&
                        (registration.channel == channel)) {
                    this.registrations.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 线程运行入口
     * 将执行在一个定时循环中
     * 如果stopped被设置为true，线程将退出
     */
    @Override
    public void run() {
        // Without a selector there is nothing to wait on, so the thread ends.
        if(null == this.selector) {
            return;
        }

        while(!this.stopped) {
            try{
                // 处理未连接的链接并推进会话
                this.processPending();

                // 选择器中没有链接则休息1秒
                if(this.selector.keys().isEmpty()) {
                    // With no keys registered, the thread sleeps a second and returns to
                    // processPending, so pending sessions are still advanced about once per
                    // second.
                    Thread.sleep(1000);
                    continue;
                }

                // 选择有事件的连接，最多等待1秒
                int readyChannels = this.selector.select(1000);
                // select waits at most one second, so pending registrations are also advanced
                // about once a second even when every channel is idle.
                if(readyChannels == 0) {
                    continue;
                }

                // 遍历有事件的连接
                Set<SelectionKey> selectedKeys = this.selector.selectedKeys();
                // Keys stay in the selected set until it is cleared, so the clear after this loop
                // keeps a key from being handled again on a later select that had no new event.
                for(SelectionKey key : selectedKeys) {
                    if(null == key) {
                        continue;
                    }
                    SocketChannel channel = (SocketChannel)key.channel();
                    CommandResults session = this.findSession(channel);
                    // When a key's channel has no registration, that channel is removed from the
                    // list and the key is skipped.
                    if(null == session) {
                        this.removeChannel(channel);
                        continue;
                    }

                    // 接收数据
                    if(key.isReadable()) {
                        // Each readable key hands the read to its session on this thread.
                        session.receive();
                    }
                }
                // 清除已经处理的事件
                selectedKeys.clear();
            }
            catch(Exception e) {
                // Any exception, including one from a session's receive, is logged and the loop
                // carries on.
                e.printStackTrace();
            }
        }
    }
}
