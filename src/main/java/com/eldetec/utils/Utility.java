package com.eldetec.utils;

/**
 * Keys of the "nps_pref" preferences that the screens and the countdown share.
 */
public class Utility {
    /** End of the running countdown, as epoch milliseconds. */
    public static final String timeCountdown = "timeCountdown";
    /** Whether a countdown is running. */
    public static final String timeCountdownOn = "timeCountdownOn";
    /** Hours of the second timer that follows the first. */
    public static final String secondTimerLimit = "secondTimerLimit";
}
