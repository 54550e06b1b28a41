package net.ralvirio.android.tools.wififileaccess;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ralvirio.android.tools.wififileaccess.logic.DataManager;
import net.ralvirio.android.tools.wififileaccess.logic.ServerHandler;
import net.ralvirio.android.tools.wififileaccess.logic.ServerManamger;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The web jobs, through the server that MainActivity starts on a storage folder of the test. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File storage;
	private byte[] logo;

	@Before
	public void startApp() throws IOException {
		storage = temp.getRoot();
		logo = Files.readAllBytes(new File("src/main/assets/arlogo.png").toPath());
		write("a.txt", "hello");
		write("sub/inner.txt", "inner");
		write("download/d.txt", "from downloads");
		write("bluetooth/b.txt", "from bluetooth");
		write("clip.mp4", "not really a video");
		for (int i = 3; i <= 8; i++)
			write("DCIM/camera/note" + i + ".txt", "note " + i);
		Files.write(new File(storage, "DCIM/camera/img1.png").toPath(), logo);
		Files.write(new File(storage, "DCIM/camera/img2.png").toPath(), logo);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void stopServer() {
		ServerManamger.stopServer();
		ServerManamger.setUsePassword(false);
	}

	@Test
	public void passwordSendsToLoginUntilTheRightOneIsGiven() throws IOException {
		ServerManamger.setPassword("secret");
		ServerManamger.setUsePassword(true);
		assertTrue(get("/browser?path=" + storage).contains("<INPUT type=password name=pass>"));
		assertTrue(get("/login?pass=wrong").contains("كلمة المرور خاطئة"));
		HttpURLConnection login = open("/login?pass=secret");
		login.setInstanceFollowRedirects(false);
		assertEquals(302, login.getResponseCode());
		HttpURLConnection browse = open("/browser?path=" + storage);
		browse.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
		assertTrue(new String(browse.getInputStream().readAllBytes(), UTF_8).contains("a.txt"));
	}

	@Test
	public void browseListsEntersFoldersAndDownloadsInsideTheFolderOnly() throws IOException {
		String page = get("/browser?path=" + storage);
		assertTrue(page.contains("name=a.txt") && page.contains("value=\"sub\""));
		assertTrue(get("/browser?path=" + storage + "&folder=sub").contains("name=inner.txt"));
		assertEquals("hello", get("/browser?path=" + storage + "&name=a.txt"));
		assertNull(DataManager.getBrowserFileInputStream(storage + "/sub", "../a.txt"));
		assertNotEquals(200, open("/browser?path=" + storage + "/sub&name=..%2Fa.txt").getResponseCode());
	}

	@Test
	public void uploadStoresTheFileInThePostedFolder() throws IOException {
		HttpURLConnection upload = open("/upload");
		upload.setInstanceFollowRedirects(false);
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		upload.getOutputStream().write(("--XyZ\r\nContent-Disposition: form-data; name=\"path\"\r\n\r\n"
				+ storage + "/sub\r\n--XyZ\r\nContent-Disposition: form-data; name=\"upFile\"; filename=\"up.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nuploaded bytes\r\n--XyZ--\r\n").getBytes(UTF_8));
		assertEquals(302, upload.getResponseCode());
		assertEquals("uploaded bytes", new String(Files.readAllBytes(new File(storage, "sub/up.txt").toPath()), UTF_8));
	}

	@Test
	public void galleryListsThumbnailsAndDownloadsImagesAndVideos() throws IOException {
		String images = get("/images");
		assertTrue(images.contains("title=img1.png") && images.contains("title=img2.png"));
		Matcher image = Pattern.compile("get\\?id=(\\d+)&name=img1.png&type=image/png&fileType=image").matcher(images);
		assertTrue(image.find());
		String id = image.group(1);
		byte[] thumb = bytes("/thumb?thumbId=" + id + "&orginalId=" + id + "&type=image");
		assertEquals(4, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		assertArrayEquals(logo, bytes("/" + image.group()));

		String videos = get("/videos");
		Matcher video = Pattern.compile("get\\?id=(\\d+)&name=clip.mp4&type=video/mp4&fileType=video").matcher(videos);
		assertTrue(video.find());
		id = video.group(1);
		thumb = bytes("/thumb?thumbId=" + id + "&orginalId=" + id + "&type=video");
		assertEquals(70, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		assertEquals("not really a video", get("/" + video.group()));
	}

	@Test
	public void downloadsAndBluetoothListAndDownloadTheirFiles() throws IOException {
		assertTrue(get("/downloads").contains("name=d.txt"));
		assertEquals("from downloads", get("/downloads?name=d.txt"));
		assertEquals(404, open("/downloads?name=a.txt").getResponseCode());
		assertTrue(get("/bluetooth").contains("name=b.txt"));
		assertEquals("from bluetooth", get("/bluetooth?name=b.txt"));
	}

	@Test
	public void logoAndHomePage() throws IOException {
		assertArrayEquals(logo, bytes("/resources?resName=logo"));
		String home = get("/home");
		for (String page : new String[] { "images", "videos", "downloads", "bluetooth" })
			assertTrue(home.contains("<A href=\"" + page + "\">"));
	}

	@Test
	public void serverHandlerAnswersTheEighthCameraFile() throws Exception {
		Server server = new Server(0);
		server.setHandler(new ServerHandler());
		server.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:"
					+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/").openConnection();
			assertEquals("image/jpeg", c.getContentType());
			assertArrayEquals(Files.readAllBytes(new File(storage, "DCIM/camera").listFiles()[7].toPath()), c.getInputStream().readAllBytes());
		} finally {
			server.stop();
		}
	}

	private void write(String name, String text) throws IOException {
		File file = new File(storage, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(UTF_8));
	}

	static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL("http://localhost:55555" + path).openConnection();
	}

	static byte[] bytes(String path) throws IOException {
		try (InputStream in = open(path).getInputStream()) {
			return in.readAllBytes();
		}
	}

	static String get(String path) throws IOException {
		return new String(bytes(path), UTF_8);
	}
}
