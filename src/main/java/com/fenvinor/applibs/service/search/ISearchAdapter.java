/*
 * Contract for one card family: broadcast target, probe payload, and decoding a reply into a
 * SyncMsg.
 */
package com.fenvinor.applibs.service.search;

import com.fenvinor.applibs.entity.SyncMsg;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public interface ISearchAdapter {
    SocketAddress getScanAddress();

    ByteBuffer getScanData();

    SyncMsg onReceive(InetSocketAddress ipAddress, ByteBuffer buffer);
}
