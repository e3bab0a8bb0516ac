/*
 * Wraps one prayer-time index, fixed at construction.
 */
package app.prayer;

/**
 * The prayer time now in progress: index 0..7 in the order fajr, sunrise, dhuhr, asr, sunset,
 * maghrib, isha, midnight, or -1 before today's fajr.
 */
public class PrayerTimeInfo {
    public final int index;

    public PrayerTimeInfo(int index) {
        this.index = index;
    }
}
