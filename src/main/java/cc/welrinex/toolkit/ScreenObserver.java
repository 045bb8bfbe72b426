/*
 * Registers a broadcast receiver for screen on and screen off on the given context and passes each
 * event to the listener. At most one receiver is registered at a time, because a new request first
 * unregisters the old one. The receiver stays registered with the context until
 * stopScreenStateUpdate is called.
 */
package cc.welrinex.toolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off.
 */
public class ScreenObserver {
	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context mContext;
	private BroadcastReceiver mReceiver;

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(final ScreenStateListener listener) {
		stopScreenStateUpdate();
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
					listener.onScreenOn();
				else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
					listener.onScreenOff();
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			// Clearing the field makes a second stop a no-op instead of a second unregister, which
			// would throw IllegalArgumentException.
			mReceiver = null;
		}
	}
}
