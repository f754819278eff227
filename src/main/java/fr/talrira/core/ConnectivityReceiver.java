package fr.talrira.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the network connection and posts {@link ConnectivityRestoredEvent} when it comes back.
 * App registers it for the connectivity broadcasts.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	private boolean mConnected = Connectivity.MANAGER.isConnected();

	@Override
	public void onReceive(Context context, Intent intent) {
		final boolean connected = Connectivity.MANAGER.isConnected();
		if (connected && !mConnected) {
			Events.DATA.post(ConnectivityRestoredEvent.INSTANCE);
		}
		mConnected = connected;
	}

	public enum Connectivity {
		MANAGER;

		/**
		 * Whether a network connection is up.
		 */
		@SuppressWarnings("deprecation")
		public boolean isConnected() {
			final ConnectivityManager manager = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnected();
		}
	}

	/**
	 * Posted when the connection comes back after a loss.
	 */
	public enum ConnectivityRestoredEvent implements Events.Event {
		INSTANCE
	}
}
