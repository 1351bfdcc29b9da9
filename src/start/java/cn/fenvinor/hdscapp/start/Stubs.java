package cn.fenvinor.hdscapp.start;

/** Starts and stops the stand-ins that stubs/host holds (the server and the cards) on this machine. */
final class Stubs {

    private Stubs() {
    }

    static void start() throws Exception {
    }

    static void stop() {
    }
}
