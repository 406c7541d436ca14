/*
 * Base screen for the app. It keeps the display on, turns accelerometer shakes into a one-shot
 * onShakenNotStirred callback, and supplies navigation, header and alert helpers. The sensor
 * listener is registered in onResume and removed in onPause, and onResume also re-arms shake
 * detection. A detected shake disarms detection until onResume, a dialog cancel or
 * setShakeEnabled(true) turns it back on. Any user-initiated departure ends the process in
 * onUserLeaveHint, so screen changes inside the app go through intents flagged NO_USER_ACTION.
 */
package com.zk.metrics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class ZKActivity extends Activity implements
		SensorEventListener, SensorActivityListener,
		DialogInterface.OnCancelListener {

	/**
	 * Compared with the acceleration magnitude in m/s²; gravity alone gives about 9.8, so a device
	 * at rest stays below it.
	 */
	private static final float SHAKE_THRESHOLD = 15;
	private static final int VIBRATE_DURATION = 500;

	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	private Vibrator mVibrator;
	private int mHelpBubbleId = -1;
	private int mHelpScreenId = -1;
	/**
	 * Guards onShakenNotStirred so one shake delivers one callback; it starts false and is first
	 * set by onResume.
	 */
	private boolean mShakeEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		// Re-arms shake detection each time the screen comes back to the foreground.
		mShakeEnabled = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null) {
			return;
		}

		if (mShakeEnabled && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

			// Worked example: readings of (12, 6, 8) give sqrt(144 + 36 + 64), about 15.6, which
			// is above the threshold, so the callback fires; the magnitude includes gravity.
			double accel = Math.sqrt(event.values[0]
					* event.values[0] + event.values[1]
					* event.values[1] + event.values[2]
					* event.values[2]);
			// A shake counts only when a vibrator service was found. The flag is cleared before
			// the callback, so further events from the same shake are ignored.
			if (accel > SHAKE_THRESHOLD && (mVibrator != null)) {
				mShakeEnabled = false;
				onShakenNotStirred();
			}
		}
	}

	@Override
	public void onShakenNotStirred() {
		// not implemented
	}

	public void setHelpBubbleText(int textId) {
		mHelpBubbleId = textId;
	}

	public void setHelpScreenText(int textId) {
		mHelpScreenId = textId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling a dialog that uses this activity as its cancel listener re-arms shake
		// detection.
		setShakeEnabled(true);
	}

	public void setShakeEnabled(boolean enabled) {
		mShakeEnabled = enabled;
	}


	/** Starts the screen over this one; NO_USER_ACTION keeps onUserLeaveHint from firing. */
	protected void show(Class<?> screen) {
		Intent intent = new Intent(getApplicationContext(), screen);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** Starts the screen and leaves this one. */
	protected void open(Class<?> screen) {
		show(screen);
		finish();
	}

	/** The header of the screens that have one: its title, no execution status, and the main-menu button. */
	protected void setHeader(String title) {
		View header = findViewById(R.id.loginHeader);
		((TextView) header.findViewById(R.id.headerTitle)).setText(title);
		header.findViewById(R.id.executing).setVisibility(View.GONE);
		header.findViewById(R.id.executingText).setVisibility(View.GONE);
		header.findViewById(R.id.mainmenu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(MainMenuList.class);
			}
		});
	}

	/** The app's plain message dialog: icon, title, message and OK. */
	protected void showAlert(String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setIcon(R.drawable.icon);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}});
		dialog.show();
	}

	@Override
	protected void onUserLeaveHint() { 
	    super.onUserLeaveHint(); 
	    System.out.println("ZK Metrics Exit");
	    // Finishes the screen and then ends the whole process with status 0, so pressing Home or
	    // switching apps quits the app instead of leaving it in the background.
	    finish();
	    System.exit(0);
	} 
}
