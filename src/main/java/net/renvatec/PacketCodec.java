/*
 * Pairs a packet type with building a datagram to send and parsing a received one into a
 * PacketEntity.
 */
package net.renvatec;

import com.fenvinor.applibs.entity.PacketEntity;

import java.net.DatagramPacket;

public interface PacketCodec {
    int getType();

    DatagramPacket buildPacket();

    PacketEntity parsePacket(DatagramPacket packet);
}
