package net.ralvirio.android.tools.wififileaccess;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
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
		// The logo is a real PNG, so image thumbnails can be decoded and downloads compared byte
		// for byte.
		logo = Files.readAllBytes(new File("src/main/assets/arlogo.png").toPath());
		write("a.txt", "hello");
		write("sub/inner.txt", "inner");
		// The download and bluetooth folders back the pages of those names; the names use +, %, <,
		// & and spaces to test escaping.
		write("download/C++ notes.txt", "from downloads");
		write("bluetooth/50% <b>off.txt", "from bluetooth");
		write("R&D <old>/n+m.txt", "in R&D");
		write("my clip.mp4", "not really a video");
		// Six text notes plus the two PNGs make eight files in the camera folder, which the
		// ServerHandler test relies on.
		for (int i = 3; i <= 8; i++)
			write("DCIM/camera/note" + i + ".txt", "note " + i);
		Files.write(new File(storage, "DCIM/camera/img1.png").toPath(), logo);
		Files.write(new File(storage, "DCIM/camera/img2.png").toPath(), logo);
		// Must come before the provider is registered, because the provider scans storage when it
		// is created.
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
		// With the password on, LoginFilter redirects the listing to the login form.
		assertTrue(get("/browser?path=" + storage).contains("<INPUT type=password name=pass>"));
		assertTrue(get("/login?pass=wrong").contains("كلمة المرور خاطئة"));
		HttpURLConnection login = open("/login?pass=secret");
		// Redirects are not followed, so the 302 and the session cookie it sets stay visible.
		login.setInstanceFollowRedirects(false);
		assertEquals(302, login.getResponseCode());
		HttpURLConnection browse = open("/browser?path=" + storage);
		// Only the name=value part of Set-Cookie is sent back. The session it names is the one the
		// login marked as logged in, so the filter lets the listing through.
		browse.setRequestProperty("Cookie", login.getHeaderField("Set-Cookie").split(";")[0]);
		assertTrue(new String(browse.getInputStream().readAllBytes(), UTF_8).contains("a.txt"));
	}

	@Test
	public void browseListsEntersFoldersAndDownloadsInsideTheFolderOnly() throws IOException {
		String page = get("/browser?path=" + storage);
		assertTrue(page.contains("name=a.txt") && page.contains("value=\"sub\""));
		// folder enters a subfolder of path, and name returns a file's bytes.
		assertTrue(get("/browser?path=" + storage + "&folder=sub").contains("name=inner.txt"));
		assertEquals("hello", get("/browser?path=" + storage + "&name=a.txt"));
		// From sub, "../a.txt" would leave the folder, so DataManager gives null and the server
		// answers 404. %2F keeps the slash inside the single name value.
		assertNull(DataManager.getBrowserFileInputStream(storage + "/sub", "../a.txt"));
		assertEquals(404, open("/browser?path=" + storage + "/sub&name=..%2Fa.txt").getResponseCode());

		// The folder name must be URL-encoded in the request and HTML-escaped in the page. The
		// first browser link found is expected to be the download of n+m.txt, and fetching it
		// unchanged must return its text.
		page = get("/browser?path=" + storage + "&folder=" + URLEncoder.encode("R&D <old>", "utf-8"));
		assertTrue(page.contains("R&amp;D &lt;old&gt;/</A>") && !page.contains("<old>"));
		Matcher link = Pattern.compile("href=\"(browser\\?path=[^\"]*)\"").matcher(page);
		assertTrue(link.find());
		assertEquals("in R&D", get("/" + link.group(1)));
	}

	@Test
	public void uploadStoresTheFileInThePostedFolder() throws IOException {
		HttpURLConnection upload = open("/upload");
		upload.setInstanceFollowRedirects(false);
		upload.setDoOutput(true);
		// A hand-built multipart body with boundary XyZ: the path field comes first, then the
		// file. UploadServlet answers with a redirect, and the file lands in sub under its own
		// name.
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
		assertTrue(images.contains("title=\"img1.png\"") && images.contains("title=\"img2.png\""));
		Matcher image = Pattern.compile("get\\?id=(\\d+)&name=img1.png&type=image/png&fileType=image").matcher(images);
		assertTrue(image.find());
		String id = image.group(1);
		byte[] thumb = bytes("/thumb?thumbId=" + id + "&orginalId=" + id + "&type=image");
		assertEquals(4, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		assertArrayEquals(logo, bytes("/" + image.group()));
		// No media row has id 999, so the download finds no stream and answers 404.
		assertEquals(404, open("/get?id=999&name=none.png&type=image/png&fileType=image").getResponseCode());

		String videos = get("/videos");
		// The link carries the name with its space turned into an underscore, while the title
		// keeps "my clip.mp4".
		Matcher video = Pattern.compile("get\\?id=(\\d+)&name=my_clip.mp4&type=video/mp4&fileType=video").matcher(videos);
		assertTrue(video.find() && videos.contains("title=\"my clip.mp4\""));
		id = video.group(1);
		thumb = bytes("/thumb?thumbId=" + id + "&orginalId=" + id + "&type=video");
		assertEquals(70, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
		// The download streams the file's bytes whatever they hold.
		assertEquals("not really a video", get("/" + video.group()));
	}

	@Test
	public void downloadsAndBluetoothListAndDownloadTheirFiles() throws IOException {
		assertEquals("from downloads", get(link("/downloads")));
		// a.txt is not in the download folder, so it is not served there; the same holds for
		// bluetooth below.
		assertEquals(404, open("/downloads?name=a.txt").getResponseCode());
		assertTrue(get("/bluetooth").contains("50% &lt;b&gt;off.txt"));
		assertEquals("from bluetooth", get(link("/bluetooth")));
		assertEquals(404, open("/bluetooth?name=a.txt").getResponseCode());
	}

	private static String link(String page) throws IOException {
		// The page path is placed in the pattern as it stands; "/downloads" and "/bluetooth" hold
		// no regex metacharacters.
		Matcher link = Pattern.compile("href=(" + page + "\\?name=[^>]*)>").matcher(get(page));
		assertTrue(link.find());
		return link.group(1);
	}

	@Test
	public void concurrentRequestsEachGetTheWholePage() throws Exception {
		// For each page, 200 fetches spread over 8 threads must each equal the single fetch made
		// first.
		for (String page : new String[] { "/browser?path=" + storage, "/images", "/videos", "/downloads", "/bluetooth" }) {
			String whole = get(page);
			List<Future<String>> pages = new ArrayList<>();
			ExecutorService clients = Executors.newFixedThreadPool(8);
			for (int i = 0; i < 200; i++)
				pages.add(clients.submit(() -> get(page)));
			for (Future<String> each : pages)
				assertEquals(whole, each.get());
			clients.shutdown();
		}
	}

	@Test
	public void logoAndHomePage() throws IOException {
		// resName=logo is expected to return the same PNG bytes as the asset.
		assertArrayEquals(logo, bytes("/resources?resName=logo"));
		String home = get("/home");
		for (String page : new String[] { "images", "videos", "downloads", "bluetooth" })
			assertTrue(home.contains("<A href=\"" + page + "\">"));
	}

	@Test
	public void serverHandlerAnswersTheEighthCameraFile() throws Exception {
		// Port 0 lets Jetty pick a free port, which getLocalPort then reads.
		Server server = new Server(0);
		server.setHandler(new ServerHandler());
		server.start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:"
					+ ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/").openConnection();
			assertEquals("image/jpeg", c.getContentType());
			// The answer must be the bytes of the eighth entry that listFiles returns for the
			// camera folder.
			assertArrayEquals(Files.readAllBytes(new File(storage, "DCIM/camera").listFiles()[7].toPath()), c.getInputStream().readAllBytes());
		} finally {
			// Stopped in finally, so the port is freed even when an assert fails.
			server.stop();
		}
	}

	private void write(String name, String text) throws IOException {
		File file = new File(storage, name);
		// Creates missing parent folders, so nested names like "sub/inner.txt" can be written
		// directly.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(UTF_8));
	}

	static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL("http://localhost:55555" + path).openConnection();
	}

	/**
	 * HttpURLConnection's getInputStream throws on error statuses such as 404, so tests that
	 * expect one call open and read getResponseCode instead.
	 */
	static byte[] bytes(String path) throws IOException {
		try (InputStream in = open(path).getInputStream()) {
			return in.readAllBytes();
		}
	}

	static String get(String path) throws IOException {
		// Pages are decoded as UTF-8, matching the non-ASCII text the tests search for.
		return new String(bytes(path), UTF_8);
	}
}
