package net.ralvirio.android.tools.wififileaccess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the app with Robolectric as its Android host and keeps it serving until the process is
 * stopped: mvn -q test -Dtest=Launch -Dstorage=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void serve() throws Exception {
		String storage = System.getProperty("storage");
		// Without -Dstorage, Robolectric's own external storage folder is kept.
		if (storage != null)
			ShadowEnvironment.setExternalStorageDirectory(new File(storage).getAbsoluteFile().toPath());
		// Must follow the storage change, because the provider scans external storage when it is
		// created here.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// Faked on the not yet created activity, so onCreate already finds Wi-Fi connected.
		connectWifi(controller.get());
		MainActivity activity = controller.setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.connectTV)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.urlET)).getText());
		// Never ends; the process has to be stopped from outside.
		while (true) {
			// Runs the tasks waiting on the main looper; the sleep keeps the loop from spinning.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** This machine stands for the device's Wi-Fi: connected, at the loopback address. */
	static void connectWifi(Context context) {
		// Wi-Fi is reported as the connected network type.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The Wi-Fi address becomes loopback, so the activity shows 127.0.0.1.
		shadowOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo())
				.setInetAddress(InetAddress.getLoopbackAddress());
	}
}
