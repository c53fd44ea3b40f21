/*
 * Activity that reads debug.log from private storage and, if it holds any text, asks whether to
 * mail it. Both answers delete the file, switch the prefEnableDebugging preference off and close
 * the activity. An empty or missing log instead shows a notice whose OK button closes the
 * activity.
 */
package com.dalraria.callinformer.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class DebugReporter extends Activity {
	StringBuilder debugLog;
	StringBuilder trace;
	SharedPreferences sharedPreferences;
	final Context con = this;
	
    // Called when the activity is first created.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Kept in a field because the dialog handlers below run after onCreate returns and write
    	// through it.
    	sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		debugLog = new StringBuilder();
		// A missing file is ignored and leaves debugLog empty, which leads to the notice branch.
		try (BufferedReader input = new BufferedReader(new InputStreamReader(openFileInput("debug.log")))) {
			String line;
			while((line=input.readLine()) != null) { debugLog.append(line + "\n"); }
		} 
		catch (FileNotFoundException e) { }
		catch (IOException e) { }

		if (debugLog.length() > 0) {
			
			new AlertDialog.Builder(con)
				.setTitle("Send Debug Log?")
				.setIcon(R.drawable.icon)
				.setMessage("Please send the Debug Log only if you have been in contact with the developer (developer@developer.example). Continue?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The text was copied into debugLog before the dialog, so deleting the
						// file right after starting the chooser does not empty the message.
						sendDebugLog(debugLog.toString());
						deleteFile("debug.log");
						// commit() writes the preference synchronously before finish(), so debug
						// logging is already off once the activity closes.
						sharedPreferences.edit().putBoolean("prefEnableDebugging", false).commit();
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 
						deleteFile("debug.log");
						sharedPreferences.edit().putBoolean("prefEnableDebugging", false).commit();
						finish();
					}
				})
				.show();
		} else {
			// Not cancelable, so the dialog can only be closed by OK, which also finishes the
			// activity.
			new AlertDialog.Builder(con)
				.setTitle("Debug Log Empty!")
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setMessage("The Call Informer Debug Log is empty. Please enable the debug log, then attempt to make or receive some calls.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				})
				.show();
		}
    }
    
	private void sendDebugLog(String dbg) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		String subject = "Debug Log: Call Informer";
		String body = dbg + "\n\n";

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"errorreports@developer.example"});
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.setType("message/rfc822");

		startActivity(Intent.createChooser(sendIntent, "Send Debug Log"));

	} // end sendDebugLog()
	
	
}
