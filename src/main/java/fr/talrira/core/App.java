package fr.talrira.core;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import fr.talrira.core.json.requests.Offline;
import fr.talrira.core.types.Account;

/**
 * The application. It gives access to the settings kept in the resources.
 */
public class App extends Application {
	private static volatile App sInstance;

	/**
	 * Returns the running application. It is set in onCreate, before any activity or receiver
	 * starts.
	 */
	@NotNull
	public static App get() {
		final App app = sInstance;
		if (app == null) {
			throw new IllegalStateException("The application is not created yet.");
		}
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		Version.CURRENT.start();
		registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		Locations.LISTENER.start(this);
		Account.Connection.MANAGER.start();
		// Last, since it leads Version to choose the data source.
		Offline.DATA.start();
	}

	/**
	 * The data source name that starts every full id ("source:path").
	 */
	@NotNull
	public String getSource() {
		return getString(R.string.app);
	}

	/**
	 * The device selector: "android" shows lists, any other value grids.
	 */
	@NotNull
	public String getDeviceSelector() {
		return getString(R.string.device);
	}

	public static final class API {
		private API() {
		}

		/**
		 * The base URL of the API server, without a trailing slash.
		 */
		@NotNull
		public static String getServer() {
			return App.get().getString(R.string.server);
		}
	}

	public enum Colors {
		MAIN(R.color.blue),
		ALTERNATE(R.color.line_background);

		private final int mResId;

		Colors(int resId) {
			mResId = resId;
		}

		/**
		 * Returns the color as ARGB. Every source uses the same colors.
		 */
		@SuppressWarnings("deprecation")
		public int getColor(String source) {
			return App.get().getResources().getColor(mResId);
		}
	}

	public enum Images {
		DEFAULT("/images/default.png");

		private final String mPath;

		Images(@NotNull String path) {
			mPath = path;
		}

		@NotNull
		public String getUrl() {
			return API.getServer() + mPath;
		}
	}
}
