/*
 * Switches mobile data off, waits, and switches it back on in the background, reporting each stage
 * through a Handler that updates a status text and a colour image in the given view.
 * doInBackground posts messages, and handleMessage applies them on the Handler's thread.
 * onPostExecute uses the task list passed to setAsyncArray to decide whether to reset the start
 * button and to start the next task. When recursive mode is on and no next task exists, it
 * relaunches the execution status screen instead. In parallel mode nothing is toggled.
 */
package com.zk.metrics.test.async;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.R;
import com.zk.metrics.View_Execution_Status;
import com.zk.metrics.ZKActivity;
import com.zk.metrics.database.ScriptInfo;
import com.zk.metrics.database.ZKDatabase;
import com.zk.metrics.test.NetworkAPI;
import com.zk.metrics.test.SpeedInfo;

import java.io.InputStream;
import java.util.ArrayList;

public class ResetDataConnection extends AsyncTask<InputStream, Long[], Void> {

	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private final int MSG_PARALLEL_STATUS = 3;
	private ZKDatabase mDatabase;
	View mView;
	TextView mTxtSpeed;
	ImageView mColor;
	Context context;
	Button btn_start_stop;
	String scriptName = "";
	String scriptId = "";
	boolean recursiveChecked = false, parallelChecked = false;
	ScriptInfo script;
	private NotificationManager notificationManager;
	/**
	 * The script's tasks in run order; setAsyncArray must be called before this task finishes,
	 * because onPostExecute walks this list.
	 */
	ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests;
	/**
	 * Holds the activity used to start the relaunch intent, which is then finished.
	 */
	ZKActivity View_Execution_Status;

	public String getType() {
		return "Reset Data";
	}

	public void setAsyncArray(
			ArrayList<AsyncTask<InputStream, Long[], Void>> asyncTests) {
		this.asyncTests = asyncTests;
	}

	public ResetDataConnection(Context con, View view, Button btn_start_stop,
			NotificationManager notificationManager, boolean recursiveChecked,
			boolean parallelChecked, String scriptId,
			ZKActivity View_Execution_Status) {
		// The database is loaded before the script is looked up by scriptId; the script's name
		// later labels the start button.
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		this.context = con;
		this.mView = view;
		mTxtSpeed = (TextView) this.mView.findViewById(R.id.speed);
		mColor = (ImageView) this.mView.findViewById(R.id.color);
		this.notificationManager = notificationManager;
		this.btn_start_stop = btn_start_stop;
		this.scriptId = scriptId;
		this.script = mDatabase.getScript(this.scriptId);
		this.scriptName = script.getScriptName();
		this.recursiveChecked = recursiveChecked;
		this.parallelChecked = parallelChecked;
		this.View_Execution_Status = View_Execution_Status;
		this.context = con;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Void doInBackground(InputStream... params) {
		if (parallelChecked == false) {
			Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS,
					SpeedInfo.calculate(100L, 10L));
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			// Switch mobile data off, wait, then switch it back on
			NetworkAPI.setMobileDataEnabled(this.context, false);

			try {
				// Pause between switching data off and on; if interrupted, data is still switched
				// back on straight away.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			NetworkAPI.setMobileDataEnabled(this.context, true);

			try {
				// If this second wait is interrupted, the completion message is never sent and the
				// image keeps the green set at the start.
				Thread.sleep(2000);
				msg = Message.obtain(mHandler, MSG_COMPLETE_STATUS,
						SpeedInfo.calculate(100L, 10L));
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {

			// In parallel mode mobile data is left alone and only the not-executed status is
			// shown.
			Message msg = Message.obtain(mHandler, MSG_PARALLEL_STATUS,
					SpeedInfo.calculate(100L, 10L));
			msg.arg1 = 0;
			mHandler.sendMessage(msg);

		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		int stat = 0;
		// The first other task still running or pending decides stat. If there is none, or this is
		// the only task, stat stays 0 and the button is reset.
		for (int i = 0; i < asyncTests.size(); i++) {
			// Example: with other tasks [A finished, B pending], stat ends at 2 and the button
			// text is left unchanged.
			if (asyncTests.get(i).getStatus() == AsyncTask.Status.FINISHED
					&& asyncTests.get(i) != this) {
				stat = 0;
			} else if (asyncTests.get(i).getStatus() == AsyncTask.Status.RUNNING
					&& asyncTests.get(i) != this) {
				stat = 1;
				break;
			} else if (asyncTests.get(i).getStatus() == AsyncTask.Status.PENDING
					&& asyncTests.get(i) != this) {
				stat = 2;
				break;
			}
		}
		if (stat == 0) {
			btn_start_stop.setText("Start Script " + scriptName);
		}
		if (parallelChecked == false) {
			// Run the next test in sequence, or restart the script when recursive
			for (int i = 0; i < asyncTests.size(); i++) {
				// Example: with [A, this, B], B is executed next; with [A, this] and recursive on,
				// no successor exists, so the last index triggers a restart.
				if (asyncTests.get(i) == this && i + 1 < asyncTests.size()) {
					asyncTests.get(i + 1).execute();
					break;
				} else if ((i + 1) >= asyncTests.size() && recursiveChecked) {
					// The class literal names the imported activity class, while startActivity and
					// finish below act on the ZKActivity field of the same name.
					Intent intent = new Intent(this.context,
							View_Execution_Status.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", scriptId);
					intent.putExtra("autoStart", "true");
					intent.putExtra("recursiveChecked", new Boolean(
							recursiveChecked).toString());
					intent.putExtra("parallelChecked", new Boolean(
							parallelChecked).toString());
					View_Execution_Status.startActivity(intent);
					View_Execution_Status.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					View_Execution_Status.finish();
					break;
				}
			}
		}

	}

	private static final int MY_NOTIFICATION_ID = 1;

	@SuppressWarnings("deprecation")
	private final Handler mHandler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STATUS:
				mColor.setImageResource(R.drawable.green);
				break;
			case MSG_UPDATE_CONNECTION_TIME:
				break;
			case MSG_COMPLETE_STATUS:
				mTxtSpeed.setText("Data Connection Successfully Reset");
				mColor.setImageResource(R.drawable.blue);
				break;
			case MSG_PARALLEL_STATUS:
				mTxtSpeed.setText("NOT EXECUTED, IN PARALELL MODE");
				mColor.setImageResource(R.drawable.red);
				break;
			default:
				super.handleMessage(msg);

			}
		}

	};

}
