package app.card;

/**
 * The "card.host" setting (a system property): when it names a machine, card search goes to that
 * address instead of the broadcast 255.255.255.255, and the address is also taken as this device's
 * own address for the cards, which the XR809 upgrade gives them to fetch its file.
 */
public class CardHost {
    public static final String SETTING = "card.host";
    public static final String BROADCAST = "255.255.255.255";

    /** Where card search is sent. */
    public static String getSearchAddress() {
        return System.getProperty(SETTING, BROADCAST);
    }

    /** This device's address as the setting gives it, or null. */
    public static String getLocalAddress() {
        return System.getProperty(SETTING);
    }
}
