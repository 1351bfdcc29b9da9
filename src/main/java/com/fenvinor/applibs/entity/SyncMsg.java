/*
 * Mutable carrier for one sync message: a JSON body, card type and id, an address and port, a
 * reply packet and a tick flag.
 */
package com.fenvinor.applibs.entity;

import com.fenvinor.applibs.entity.enumeration.CardType;

import java.net.DatagramPacket;
import java.net.InetAddress;

import org.json.JSONObject;

public class SyncMsg {

    /**
     * The reference is final and set to an empty object, but its contents can still change.
     */
    public final JSONObject      obj;
    public       CardType        cardType;
    public       String          cardId;
    public       InetAddress     ipAddress;
    public       int             port;
    public       DatagramPacket  reply;
    public       boolean         isTick;

    public SyncMsg() {
        this.obj = new JSONObject();
        this.isTick = false;
    }
}
