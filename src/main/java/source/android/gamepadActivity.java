/*
 * Activity that passes gamepad input on and reacts to input device changes. Motion events go to
 * InputManagerCompat, then GamepadInfo, then the superclass. Key events go to GamepadInfo, then
 * the superclass. onCreate registers the activity as device listener and onDestroy unregisters it.
 * Each add, change or remove calls the stored gamepadNotifier.
 */
package source.android;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.jalrorel.sdk.android.HCApplication;

import org.nsrl.ufjvrq.oyihb;
import org.rchs.vihmq;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class gamepadActivity extends HCApplication implements InputManagerCompat.InputDeviceListener {
	
	static final String TAG = "GAPAMY";

	public static gamepadActivity instance = null;

	private InputManagerCompat mInputManager;
	/**
	 * Static, so one notifier is shared by every instance of this activity and outlives
	 * recreation.
	 */
	private static gamepadNotifier mNotif = null;
	public void setNatif(gamepadNotifier n)
	{
		// Only the first non-null notifier is stored; later calls are ignored.
		if(mNotif==null)
			mNotif = n;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Points to the most recently created activity.
		instance = this;

		mInputManager = InputManagerCompat.Factory.getInputManager(this);
		mInputManager.registerInputDeviceListener(this, null);
		
		vihmq.s(this);
		oyihb.s(this);
		
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops device callbacks reaching a finished
		// activity.
		mInputManager.unregisterInputDeviceListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {		
		// The superclass's return value alone decides whether the event counts as handled.
		mInputManager.onGenericMotionEvent(event);		
		GamepadInfo.onGenericMotionEvent(event);
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		GamepadInfo.onKeyDown(keyCode, event);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {		
		GamepadInfo.onKeyUp(keyCode, event);		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Events before setNatif are dropped; any deviceId triggers the same restart.
	 */
	@Override
	public void onInputDeviceAdded(int deviceId) {if(mNotif!=null) mNotif.gamepadReStart(); }

	@Override
	public void onInputDeviceChanged(int deviceId) {if(mNotif!=null) mNotif.gamepadReStart(); }

	@Override
	public void onInputDeviceRemoved(int deviceId) {if(mNotif!=null) mNotif.gamepadReStart(); }
	

}
