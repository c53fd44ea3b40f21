/*
 * Settings screen for the app: it inflates the preference hierarchy, starts CallInformerService
 * with an idle call state, then wires the About, color and position entries to their handlers. The
 * About entries show the installed version and open store pages through ACTION_VIEW intents, with
 * a toast when no app can handle them. At the end it reads any stack.trace file left in private
 * storage and deletes it. If the file had text, it offers to mail the contents through
 * sendErrorReport.
 */
package com.dalraria.callinformer.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.att.preference.colorpicker.ColorPickerPreference;
import com.dalraria.callinformer.library.util.ScreenPositioner;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class CallInformerPrefs extends PreferenceActivity
{
	StringBuilder trace;
	StringBuilder dbgLog;
	final Context con = this;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call below; without the inflated hierarchy those
		// lookups return null and the setter calls that follow would throw.
		addPreferencesFromResource(R.xml.preferences);
		
		// Start the service with an idle state and a placeholder number
		Context context = getBaseContext();
		Intent myIntent = new Intent(context, CallInformerService.class);
		myIntent.putExtra("com.dalraria.callinformer.library.PHONENUMBER","0000000000");
		myIntent.putExtra("com.dalraria.callinformer.library.CALL_STATE",TelephonyManager.EXTRA_STATE_IDLE);
		context.startService(myIntent);
		
		
		
		// Setup the About section
		Preference aboutVersion = findPreference("aboutVersion");		
		
		// Stays as the summary if the package lookup below fails.
		String verName = "not found";
		ComponentName comp = new ComponentName(getBaseContext(), getClass());
		PackageManager pm = getBaseContext().getPackageManager();
		String pn = comp.getPackageName();
		try
		{
			PackageInfo pi = pm.getPackageInfo(pn, 0);
			verName = pi.versionName;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}		
		aboutVersion.setSummary(verName);

		Preference aboutBuyStandardButton = findPreference("aboutBuyStandardButton");

		// The package name chooses the branch: a name ending in .demo keeps the purchase entry
		// active, and any other name removes it from the About category.
		if (pn.endsWith(".demo")) {
			aboutBuyStandardButton.setEnabled(true);
			aboutBuyStandardButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						String tmpStr = "http://play.google.com/store/apps/details?id=com.example.callinformer";
						intent.setData(Uri.parse(tmpStr));
						startActivity(intent);
					} 
					catch (ActivityNotFoundException e)
					{
						// Thrown when no installed app handles the view intent; a toast is shown
						// instead of letting the activity crash.
						Toast.makeText(getApplicationContext(), R.string.errMarketAppNotFound1, Toast.LENGTH_LONG).show();
					}

					// True tells the framework the click was handled.
					return true;
				}
			});
		} else {
			// Hide the "Buy Standard" button if this is already the standard version
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("ciPref_About");
			mCategory.removePreference(aboutBuyStandardButton);
		}

		Preference aboutMoreAppsButton = findPreference("aboutMoreAppsButton");
		
		aboutMoreAppsButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String tmpStr = "http://play.google.com/store/search?q=pub:\"Example Developer\"";
					intent.setData(Uri.parse(tmpStr));
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(getApplicationContext(), R.string.errMarketAppNotFound2, Toast.LENGTH_LONG).show();
				}

				return true;
			}
		});
		
		// setup the Font Color preference
		ColorPickerPreference prefFontColor = (ColorPickerPreference) findPreference("prefFontColor2");
		prefFontColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value goes through String.valueOf and Integer.valueOf, so it works
				// whether it arrives as an Integer or as a numeric String; a non-numeric value
				// would throw NumberFormatException. Returning true lets the framework store it.
				preference.setSummary(ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)).intValue())); 
				return true;
			}
		});
		// The change listener only fires on later edits, so the summary for the already stored
		// color is set once here.
		prefFontColor.setSummary(ColorPickerPreference.convertToARGB(prefFontColor.getValue())); 
		prefFontColor.setAlphaSliderEnabled(true);
		
		
		// setup the BG Color preference
		ColorPickerPreference prefBGColor = (ColorPickerPreference) findPreference("prefBGColor");
		prefBGColor.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(ColorPickerPreference.convertToARGB(Integer.valueOf(String.valueOf(newValue)).intValue())); 
				return true;
			}
		});
		prefBGColor.setSummary(ColorPickerPreference.convertToARGB(prefBGColor.getValue())); 
		prefBGColor.setAlphaSliderEnabled(true);
		
		// setup the Preview Button for vertical position
		Preference verticalPositionButton = findPreference("prefVerticalOffset2");
		verticalPositionButton
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Inside the anonymous listener this refers to the listener, so the field
						// con supplies the activity as the Context for the new intent.
						Intent i = new Intent(con, ScreenPositioner.class);
						con.startActivity(i);
						return true;
					}
				});
		
		// Check if any stack trace files exist, and read them in to the trace StringBuilder for displaying below
		trace = new StringBuilder();
		// Try-with-resources closes the reader on every path. A missing file throws
		// FileNotFoundException, which is swallowed, so the prompt and the delete are both
		// skipped.
		try (BufferedReader input = new BufferedReader(new InputStreamReader(openFileInput("stack.trace")))) {
			String line;
			// readLine strips line endings, so each line gets its newline back.
			while((line=input.readLine()) != null) { trace.append(line + "\n"); }
			
			// Now, display a dialog asking whether to email the stack trace to the developer or not
			if (trace.length() > 0) {
				// show() returns at once, so the file is deleted below before the user answers;
				// the Yes handler therefore reads the in-memory trace, not the file.
				new AlertDialog.Builder(this)
					.setTitle("Send Error Report?")
					.setIcon(R.drawable.icon)
					.setMessage("Call Informer crashed recently, would you like to email the Error Report to the developer?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Email the stack trace to the developer
							sendErrorReport(trace.toString());
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) { }
					})
					.show();				
			} // end if
		    
			// Runs whether or not the file had text, so a report read once is not offered again on
			// the next launch.
			deleteFile("stack.trace");
		} 
		catch (FileNotFoundException e) { }
		catch (IOException e) { }
		
	} // end onCreate()
	
	
	/**
	 * Builds a send intent with a fixed recipient, a fixed subject and the trace as the body. The
	 * rfc822 type narrows the choices to mail apps, and createChooser lets the user pick one each
	 * time. The parameter shadows the trace field.
	 */
	private void sendErrorReport(String trace) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);

		String subject = "Error Report: Call Informer";
		String body = trace + "\n\n";

		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"errorreports@developer.example"});
		sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.setType("message/rfc822");

		startActivity(Intent.createChooser(sendIntent, "Send Error Report"));

	} // end sendErrorReport()
	
} // end class CallInformerPrefs
