package app.card;

/**
 * The "card.host" setting (a system property): card search goes to 255.255.255.255 unless it
 * names a machine, such as 127.0.0.1 where the stand-in cards run. A named host is then also
 * this device's own address for the cards, which the XR809 upgrade gives them to fetch its file.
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
