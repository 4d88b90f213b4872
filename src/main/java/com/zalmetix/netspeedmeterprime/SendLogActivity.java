/*
 * Crash report screen with no title that cannot be dismissed by touching outside it. Its send
 * button starts an ACTION_SEND email with the log URI from the launching intent attached as a
 * stream and the app version in the subject, then finishes.
 */
package com.zalmetix.netspeedmeterprime;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class SendLogActivity extends Activity implements View.OnClickListener{
	
	private Uri logUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// getData gives null when the intent carries no URI; EXTRA_STREAM is then null as
			// well.
			logUri=getIntent().getData();
		}catch(Exception e){
			logUri=null;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.send_log);
		findViewById(R.id.crash_dialog_send_btn).setOnClickListener(this);
	}
	
	private void sendLogEmail(){
		Intent i=new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL,new String[] {"support@speedmeter.example"});
		i.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter v"+getResources().getString(R.string.app_version)+" Bug Report");
		i.putExtra(Intent.EXTRA_STREAM, logUri);
		i.putExtra(Intent.EXTRA_TEXT,"Crash Report file is attached.");
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		sendLogEmail();
		finish();
	}
}
