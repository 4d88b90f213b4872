/*
 * Application class that installs CrashHandler as the uncaught exception handler and pins
 * resources to English on every configuration change. sendCrashLog opens SendLogActivity with the
 * URI of logFile, then ends the process.
 */
package com.zalmetix.netspeedmeterprime;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

public class InternetSpeedMeter extends Application {
	
	File logFile;
	
	public void sendCrashLog(){
		Intent intent=new Intent(getApplicationContext(),SendLogActivity.class);
		intent.setData(Uri.fromFile(logFile));
		// NEW_TASK is needed to start an activity from a non-activity context; System.exit then
		// ends the process right after the start is queued.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		System.exit(1);
	}
	
	@Override
	public void onConfigurationChanged(Configuration c) {
	    super.onConfigurationChanged(c);
	    Locale locale = Locale.ENGLISH;
	    Locale.setDefault(locale);
	    Configuration config = new Configuration(c);
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
	}
	
	@Override
	public void onCreate() {
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		super.onCreate();
	}
}
