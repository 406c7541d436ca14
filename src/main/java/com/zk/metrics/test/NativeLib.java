/*
 * Reads the device's line-one phone number through TelephonyManager and passes it to the native
 * getHash. It either shows the result in a TextView when run as an activity, or returns it from
 * the static helper for any Context.
 */
package com.zk.metrics.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.TextView;

public class NativeLib  extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView  tv = new TextView(this);
		tv.setTextSize(16);
		tv.setTextColor(Color.BLACK);

		
		TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

	    tv.setText( "Hash Code: " + getHash(tMgr.getLine1Number())  );
		
		
		setContentView(tv);
	}
	
	public static String getHashFromPhoneNum(Context context){
		TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

	    return getHash(tMgr.getLine1Number()); 
	}


	static { //Load the library
		// Runs when the class initializes, so the native methods are bound before onCreate or
		// getHashFromPhoneNum can call getHash.
		System.loadLibrary("myjni");
    }
	

	
	public native String getMessage();
	
	
	public static native String getHash(String message);
	

}
