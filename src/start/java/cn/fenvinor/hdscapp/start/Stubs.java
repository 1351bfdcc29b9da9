package cn.fenvinor.hdscapp.start;

import cards.CardStandIn;
import server.StandInServer;

/** Starts and stops the stand-ins that stubs/host holds (the server and the cards) on this machine. */
final class Stubs {

    private Stubs() {
    }

    static void start() throws Exception {
        int port = StandInServer.start(0);
        System.out.println("Stand-in server on 127.0.0.1:" + port);
        CardStandIn.start();
        System.out.println("Stand-in cards on " + CardStandIn.HOST);
    }

    static void stop() {
        CardStandIn.stop();
        StandInServer.stop();
    }
}
