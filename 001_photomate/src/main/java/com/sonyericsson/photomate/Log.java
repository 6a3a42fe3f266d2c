package com.sonyericsson.photomate;

/**
 * <p>
 * Logging hooks; the methods do nothing.
 * </p>
 * 
 */

public final class Log {

    /**
     * Both hooks below have empty bodies; callers still pay for building their arguments.
     */
    private static boolean debugEnabled = false;

    /**
     * Hook for logging a message; does nothing.
     * 
     * @param message text to log.
     */
    public static void log(String message) {
    }

    /**
     * Hook for logging a key code; does nothing.
     * 
     * @param key key code to log.
     */

    public static void logCode(int key) {
    }

}
