package fr.talrira.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the network connection and posts {@link ConnectivityRestoredEvent} when it comes back.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		throw new UnsupportedOperationException("[data]");
	}

	public enum Connectivity {
		MANAGER;

		/**
		 * Whether a network connection is up.
		 */
		public boolean isConnected() {
			throw new UnsupportedOperationException("[data]");
		}
	}

	/**
	 * Posted when the connection comes back after a loss.
	 */
	public enum ConnectivityRestoredEvent implements Events.Event {
		INSTANCE
	}
}
