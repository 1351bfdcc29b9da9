/*
 * Card discovery contract: build a broadcast probe, then turn each received datagram into a
 * SyncMsg.
 */
package com.fenvinor.applibs.service;

import com.fenvinor.applibs.entity.SyncMsg;

import java.net.DatagramPacket;

/**
 * 卡片扫描适配器
 */
public interface ITickAdapter {
    DatagramPacket getFindCardPacket();

    SyncMsg receive(DatagramPacket packet);
}
