/*
 * Tests drive MainActivity through its Robolectric controller, and several also call the HTTP
 * server it starts, through ServerTest.get. buildActivity registers the media provider and creates
 * the activity without starting it, so a test can fake connectivity or seed preferences before
 * controller.setup() runs onCreate. stopServer then resets ServerManamger's static state, so that
 * the next test finds no running server and no password in force.
 */
package net.ralvirio.android.tools.wififileaccess;

import static net.ralvirio.android.tools.wififileaccess.ServerTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import net.ralvirio.android.tools.wififileaccess.logic.ServerManamger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's jobs, through the real activity and the server it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * The same preferences file the activity reads, fetched before setup so a test can seed values
	 * ahead of onCreate.
	 */
	private SharedPreferences prefs;

	@Before
	public void buildActivity() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(MainActivity.class);
		activity = controller.get();
		prefs = activity.getSharedPreferences("WFAP", 0);
	}

	@After
	public void stopServer() {
		ServerManamger.stopServer();
		// ServerManamger keeps its state in static members, so without this a password set by one
		// test would still apply in the next.
		ServerManamger.setUsePassword(false);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startsServerAndShowsTheAddress() throws IOException {
		// Wi-Fi must be faked before setup, since the activity checks it while starting.
		Launch.connectWifi(activity);
		controller.setup();
		assertEquals("Connected", text(R.id.connectTV));
		assertEquals("127.0.0.1:55555", text(R.id.urlET));
		// A RoboMenu lets the options menu be inflated without an action bar.
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));
		// One byte is enough to give the listing an entry to look for.
		Files.write(new File(temp.getRoot(), "listed.txt").toPath(), new byte[] { 1 });
		String page = get("/browser?path=" + temp.getRoot());
		assertTrue(page.contains("name=listed.txt"));
		// readAllLines drops the line breaks, so the page must start with the asset's text in that
		// joined form; the end of the page is checked the same way.
		assertTrue(page.startsWith(String.join("", Files.readAllLines(new File("src/main/assets/htmlStart").toPath()))));
		assertTrue(page.endsWith(String.join("", Files.readAllLines(new File("src/main/assets/htmlEnd").toPath()))));
	}

	@Test
	public void passwordToggleAndFieldAreSavedAndRestored() {
		controller.setup();
		EditText passET = activity.findViewById(R.id.passET);
		assertFalse(passET.isEnabled());
		// The toggle's click enables the field. The text set next is expected to be stored
		// trimmed, so " abc " becomes "abc" in both ServerManamger and the preferences.
		activity.findViewById(R.id.toggleButton1).performClick();
		passET.setText(" abc ");
		assertTrue(passET.isEnabled() && ServerManamger.isUsePassword() && prefs.getBoolean("usePassword", false));
		assertEquals("abc", ServerManamger.getPassword());
		assertEquals("abc", prefs.getString("password", null));

		// The static state is cleared before a second activity is built, so the asserts below
		// prove the values were restored from the preferences rather than left over.
		ServerManamger.setUsePassword(false);
		ServerManamger.setPassword("");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton1)).isChecked());
		assertTrue(activity.findViewById(R.id.passET).isEnabled() && ServerManamger.isUsePassword());
		assertEquals("abc", ServerManamger.getPassword());
	}

	@Test
	public void withMobileDataOnlyEnablesWifiAndPollsUntilWifiConnects() throws Exception {
		// Wi-Fi is turned off while Robolectric still reports mobile data as connected, the case
		// where the activity must switch Wi-Fi on itself.
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected());
		controller.setup();
		assertEquals("Not Connected", text(R.id.connectTV));
		assertEquals("", text(R.id.urlET));
		assertTrue(wifi.isWifiEnabled());
		// The expected text is matched exactly as the activity shows it.
		assertEquals("Wifi hase been enabled", ShadowToast.getTextOfLatestToast());

		Launch.connectWifi(activity);
		// Polls for up to 50 rounds of 100 ms, about five seconds. Each idle runs the activity's
		// queued checks until one finds the Wi-Fi faked above.
		for (int i = 0; i < 50 && !text(R.id.connectTV).equals("Connected"); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Connected", text(R.id.connectTV));
		assertEquals("127.0.0.1:55555", text(R.id.urlET));
	}

	@Test
	public void settingsDialogRestoresSavesAndSwitchesPages() throws IOException {
		// Seeded before setup, so the dialog's videos box must start unchecked, showing the dialog
		// reads the saved setting.
		prefs.edit().putBoolean("showVideos", false).commit();
		controller.setup();
		activity.findViewById(R.id.settingsBT).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(((CheckBox) dialog.findViewById(R.id.videosCB)).isChecked());

		// While images are shown, the page carries a table. After the box is cleared, the same
		// page is expected to carry only the app's message.
		assertTrue(get("/images").contains("<TABLE"));
		dialog.findViewById(R.id.imagesCB).performClick();
		assertFalse(prefs.getBoolean("showImages", true));
		assertTrue(get("/images").contains("تم إقاف عرض الصور من البرنامج"));

		// The server reads these settings on each request, so the upload form disappears without a
		// restart.
		assertTrue(get("/browser?path=/sdcard").contains("name=\"upFile\""));
		dialog.findViewById(R.id.uploadCB).performClick();
		assertFalse(prefs.getBoolean("canUpload", true));
		assertFalse(get("/browser?path=/sdcard").contains("name=\"upFile\""));
	}

	@Test
	public void backPressAsksAndOnlyYesStopsServerAndFinishes() throws IOException {
		controller.setup();
		// NEGATIVE must leave the activity running and the server still accepting connections on
		// its port.
		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		new Socket("localhost", ServerManamger.SERVERPORT).close();

		activity.onBackPressed();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		try {
			new Socket("localhost", ServerManamger.SERVERPORT).close();
			throw new AssertionError("the server still answers");
		} catch (ConnectException expected) {
		}
	}
}
