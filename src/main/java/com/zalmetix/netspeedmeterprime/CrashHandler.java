package com.zalmetix.netspeedmeterprime;

import com.zalmetix.util.AppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the app log and the stack trace of an uncaught exception to a file, then hands that file
 * to the app's crash-log screen.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final InternetSpeedMeter app;

    CrashHandler(InternetSpeedMeter app) {
        this.app = app;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File file = new File(app.getExternalCacheDir(), "crash_log.txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            writer.println(AppLog.getLogs());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            AppLog.log("Unable to write the crash log: " + e);
        }
        app.logFile = file;
        app.sendCrashLog();
    }
}
