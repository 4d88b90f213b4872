package com.zalmetix.util;

import com.zalmetix.datausage.SettingsFragment2;

/**
 * In-memory log of the app's events. Every new line hands the whole text to the live log view of
 * SettingsFragment2.
 */
public class AppLog {
    /**
     * Null until the first line, and again after the logs are deleted; the next log starts it
     * anew.
     */
    public static StringBuilder logs;

    public static synchronized void log(String message) {
        if (logs == null)
            logs = new StringBuilder();
        logs.append(message).append('\n');
        SettingsFragment2.appendLog(logs.toString());
    }

    public static void addLog(String message) {
        log(message);
    }

    public static synchronized String getLogs() {
        return logs == null ? "" : logs.toString();
    }
}
