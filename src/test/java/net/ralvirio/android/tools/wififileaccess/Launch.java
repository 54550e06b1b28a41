package net.ralvirio.android.tools.wififileaccess;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app with Robolectric as its Android host and keeps it serving until the process is
 * stopped: mvn -q test -Dtest=Launch -Dstorage=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void serve() throws Exception {
		String storage = System.getProperty("storage");
		if (storage != null)
			ShadowEnvironment.setExternalStorageDirectory(new File(storage).getAbsoluteFile().toPath());
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.connectTV)).getText() + " "
				+ ((TextView) activity.findViewById(R.id.urlET)).getText());
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}
}
