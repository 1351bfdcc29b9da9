package com.fenvinor.applibs.entity;

import com.fenvinor.applibs.entity.enumeration.CardType;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.json.JSONObject;

/**
 * One search reply of a card, parsed by a PacketCodec: who sent it, what it reports (info, in the
 * layout Card.sync reads) and the datagram to send back, if any.
 */
public class PacketEntity {
    public final JSONObject info = new JSONObject();
    public CardType cardType;
    public String cardId;
    public InetAddress address;
    public int port;
    public DatagramPacket replyPacket;
    /**
     * Set for a poll that only asks for a confirmation and carries no card data.
     */
    public boolean polled;
}
