package com.dalraria.callinformer.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.util.Date;

public class PhoneStateReceiver extends BroadcastReceiver {
	Intent myIntent;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Supply the phone number and call state to the CallInformerService so it can do its thing.
		String action = intent.getAction();
		String phoneNumber = null;
		String callState = null;
		// Any other action leaves the state and number null, and the service is still started with
		// them.
		if (action.equals("android.intent.action.PHONE_STATE")) {
			callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			phoneNumber = intent.getStringExtra("incoming_number");
		} else if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// Outgoing calls are reported as off-hook as soon as they are placed.
			callState = TelephonyManager.EXTRA_STATE_OFFHOOK;
			phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
		
		myIntent = new Intent(context, CallInformerService.class);
		myIntent.putExtra("com.dalraria.callinformer.library.PHONENUMBER",phoneNumber);
		myIntent.putExtra("com.dalraria.callinformer.library.CALL_STATE",callState);
		
		// Get the current date/time for logging, and send to CallInformerService for display
		String ts = getTimeStamp();
		String dbg = ts + "******* BEGIN EVENT *******\n";
		dbg += ts + "state: " + callState + "\n";
		dbg += ts + "number: " + phoneNumber + "\n";
		dbg += ts + "-> preparing to start service CallInformerService...\n";
		myIntent.putExtra("com.dalraria.callinformer.library.RCVR_DBG",dbg);

		
		context.startService(myIntent);
		
	} // end onReceive()
	public String getTimeStamp() {
		// "HH" is a 24-hour clock, so 1:05:00 PM prints as 13:05:00.
		return DateFormat.format("yyyy-MM-dd HH:mm:ss> ", new Date()).toString();		
	}
}
