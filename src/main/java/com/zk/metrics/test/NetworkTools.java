/*
 * Runs one ping to the server named in the launching intent and shows its output. onCreate reads
 * the extras, loads the ZKDatabase singleton, sets up the header and the run button, then clicks
 * that button itself. While NetworkAPI reports Wi-Fi, the click does not ping and offers the Wi-Fi
 * settings instead. Otherwise a background thread runs the system ping, fills the text view and
 * records the last run test; in script mode it also returns a success flag and finishes. Back
 * navigation reopens Create_Ping_Test with the same values.
 */
package com.zk.metrics.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zk.metrics.Create_Ping_Test;
import com.zk.metrics.MainMenuList;
import com.zk.metrics.R;
import com.zk.metrics.View_All_Tests_List;
import com.zk.metrics.database.ZKDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetworkTools extends Activity {

	EditText edit;
	TextView text;
	Editable host;

	AlertDialog.Builder builder;
	TextView txt_executing;
	ImageView img_executing;
	ProgressDialog progressBar;

	private ZKDatabase mDatabase;

	/**
	 * These start as empty strings; id and recursive are never assigned in this class, so
	 * setLastRunTest and the back navigation receive "" for them.
	 */
	String ip = "", numBytes = "", name = "", id = "", isScript = "", recursive  = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.execute_ping_test);
		builder = new AlertDialog.Builder(this);
		Bundle extras = getIntent().getExtras();

		try{
			// Missing extras throw here and leave isScript as "". A missing key yields null, which
			// the script check below catches. The ping uses the form's name, byte count and server.
			name = extras.getString("name");
			numBytes = extras.getString("numBytes");
			ip = extras.getString("ip");
			isScript = extras.getString("isScript");
		}catch(Exception e){ }
		
		ZKDatabase.createDatabase(this);
		mDatabase = ZKDatabase.instance();
		// mDatabase has to be ready before the automatic click at the end of onCreate, because the
		// ping thread writes the last run test through it.
		mDatabase.loadData();

		View headerView = findViewById(R.id.loginHeader);

		TextView headerTitle = (TextView) headerView.findViewById(R.id.headerTitle);
		headerTitle.setText("Ping");

		img_executing = (ImageView) headerView.findViewById(
		  R.id.executing);
		img_executing.setVisibility(View.GONE);

		txt_executing = (TextView) headerView.findViewById(R.id.executingText);
		txt_executing.setVisibility(View.GONE);

		//Main Menu Button
		Button btn_main_menu =   (Button) headerView.findViewById(R.id.mainmenu);
		btn_main_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent main_menu_intent = new Intent(getApplicationContext(),  MainMenuList.class);
				startActivity(main_menu_intent);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}

		});


		// Initialize the input field and the output view
		edit = (EditText) findViewById(R.id.editText1);
		// The ping command takes its target from ip, not from this field, which stays hidden.
		edit.setVisibility(View.GONE);
		text = (TextView) findViewById(R.id.textView1);

		// Get button reference
		Button button = (Button) findViewById(R.id.button1);
		// Set button's event listener
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Under Wi-Fi no ping is started at all, so in script mode this branch sets no
				// result.
				if (NetworkAPI.isWiFiConnected(getApplicationContext())) {

					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							AlertDialog dialog = builder.create();
							dialog.setIcon(R.drawable.icon);
							dialog.setTitle("Wi-Fi Connection Detected");
							dialog.setMessage("Please disable your Wi-Fi and switch to your cellular network");

							dialog.setButton("OK", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startActivityForResult (new Intent("android.settings.WIFI_SETTINGS"), which);
									overridePendingTransition (R.anim.push_left_in, R.anim.push_left_out); 
								}
							});
							dialog.show();
						}
					});

				} else {

					host = edit.getText();

					// The ping runs off the main thread; views change through runOnUiThread.
					new Thread() { public void run() {
					try {
						// -c 1 sends one echo request and -s sets the payload size; with numBytes
						// 56 the command reads ping -c 1 -s 56 followed by ip, and a missing extra
						// puts the text null into the command.
						String data = "ping -c 1 -s " + numBytes +  " "  + ip;
						
						String line = "";
						String newLine = "";

						// Run the ping command as a separate process
						String str = "";
						Runtime r = Runtime.getRuntime();
						Process p;
						p = r.exec(data);
						BufferedReader in = new BufferedReader(
								new InputStreamReader(p.getInputStream()));
						// Each output line is split on colons and only its last piece is kept, so
						// a:b:c adds c plus a newline; a line without a colon is kept whole, and
						// an empty line adds just a newline.
						while ((line = in.readLine()) != null) { // Keep reading
							String[] arr = line.split(":");
							for (int i = 0; i < arr.length; i++) {
								newLine = arr[i] + "\n";
							}
							str += newLine;
						}
						// No output at all is treated as failure, which a script run hands back.
						// Execution still falls through to set the text and record the last run test.
						if (str.equalsIgnoreCase("")) {
							
							
							NetworkTools.this .runOnUiThread(new Runnable() {
								@Override
								public void run() {

									AlertDialog dialog = builder.create();
									dialog.setIcon(R.drawable.icon);
									dialog.setTitle("Ping Failed");
									dialog.setMessage("Cannot Ping IP: " + ip);

									dialog.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();

											Intent intent = new Intent(NetworkTools.this, View_All_Tests_List.class);
											startActivity(intent);
											overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
											finish();
										}
									});

									dialog.show();
								}
							});
						}
						// str is reassigned in the loop, so a final copy is needed for the
						// anonymous Runnable to capture it.
						final String output = str;
						runOnUiThread(new Runnable() { public void run() { text.setText(output); } });
						// Only standard output is read; the reader is closed and the process
						// destroyed after that stream has ended.
						in.close();
						p.destroy();
						
						mDatabase.setLastRunTest(id);
						mDatabase.saveData();
						
						
						//GLOBAL FLAG FOR SCRIPT TESTS
						try{ //WILL THROW AN EXCEPTION IS NOT USING SCRIPT
							if(isScript.equalsIgnoreCase("true")){
								Intent returnIntent = getIntent();
								// The launching intent is handed back with success set to false
								// when the ping printed nothing, and to true otherwise.
								returnIntent.putExtra("success", str.equalsIgnoreCase("") ? "false" : "true");
								setResult(RESULT_OK, returnIntent);     
								finish();
							}
						}catch(Exception e){ }
						
						
					} catch (IOException e) {
						// An IOException from starting the process or reading it shows the same
						// failure dialog but sets no script result, since the result is only set
						// inside the try block.
						System.out.println(e);
						

						NetworkTools.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								AlertDialog dialog = builder.create();
								dialog.setIcon(R.drawable.icon);
								dialog.setTitle("Ping Failed");
								dialog.setMessage("Cannot Ping IP: " + ip);

								dialog.setButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										Intent intent = new Intent(NetworkTools.this, View_All_Tests_List.class);
										startActivity(intent);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										finish();
									}
								});

								dialog.show();
							}
						});
						
					}
					} }.start();
				}
			}
		});
		
		
		// Starts the ping as soon as the screen opens, on its own thread.
		button.performClick();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, Create_Ping_Test is opened with the current id, ip,
		// name, byte count and recursive values.
		super.onBackPressed();

		Intent intent = new Intent(this, Create_Ping_Test.class);

		intent.putExtra("id", id);
		intent.putExtra("ip", ip);
		intent.putExtra("name", name);
		intent.putExtra("numBytes", numBytes);
		intent.putExtra("recursive", recursive);

		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}
}
