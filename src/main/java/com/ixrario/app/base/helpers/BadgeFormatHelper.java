package com.ixrario.app.base.helpers;

/**
 * Text of the navigation drawer's count badges.
 */
public class BadgeFormatHelper {
    private static final int MAX_SHOWN = 99;

    /**
     * The count as text, capped: 7 gives "7", 120 gives "99+".
     */
    public static String format(int badgeValue) {
        return badgeValue > MAX_SHOWN ? MAX_SHOWN + "+" : String.valueOf(badgeValue);
    }
}
