package app.prayer;

/**
 * Holds the method names the settings spinner shows, in the order whose position is saved as
 * calcMethod, and HANAFI, the asrMethod value for the Hanafi radio button.
 */
public class PrayerConstants {
    // Index i names com.batoulapps.adhan.CalculationMethod.values()[i].
    public static final String[] METHOD_NAMES = {
        "Muslim World League", "Egyptian", "Karachi", "Umm al-Qura", "Dubai",
        "Moonsighting Committee", "North America", "Kuwait", "Qatar", "Singapore"
    };

    // The Asr school: any other value is the Shafii one.
    public static final int HANAFI = 1;
}
