package app.constants;

/**
 * Constants of the card protocol that the current stack shares.
 */
public class Constants {

    /**
     * Data of the GET_PARAMETERS search broadcast to single-colour cards: length 10, then eight
     * flag bytes asking for the size, modes, net, name, cross screen, switch, brightness, buttons,
     * model, status, version, clock, single size, and (eighth byte) free space, protocol version,
     * device lock and XR809 chip id.
     */
    public static final byte[] BROADCAST_FLAGS = new byte[]{
            0x00, 0x0A, (byte) 0xFF, 0x2D, (byte) 0xEC, (byte) 0xA9, 0x61, 0x00, 0x00, 0x17};
}
