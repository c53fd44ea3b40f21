package com.dalraria.callinformer.library.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalraria.callinformer.library.R;

/**
 * Lets the user drag a preview of the caller-details box up and down; Done stores its top as the
 * overlay's vertical offset (prefVerticalOffset2). The screen is full screen with the action bar
 * over the content, so a y in its view is a y on the screen.
 */
public class ScreenPositioner extends Activity {
	SharedPreferences sharedPreferences;
	private View preview;
	private float grabY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.verticalpositioner_layout);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		TextView callerDetails = (TextView) findViewById(R.id.callerDetails);
		callerDetails.setText(R.string.VPHelp);
		preview = (View) callerDetails.getParent();
		preview.setY(sharedPreferences.getInt("prefVerticalOffset2", getResources().getInteger(R.integer.defaultVertOffset)));

		findViewById(R.id.VP_Root).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) grabY = event.getY() - preview.getY();
				else if (event.getAction() == MotionEvent.ACTION_MOVE) preview.setY(event.getY() - grabY);
				return true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.vp_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.VPMenuDone) {
			sharedPreferences.edit().putInt("prefVerticalOffset2", (int) preview.getY()).commit();
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
