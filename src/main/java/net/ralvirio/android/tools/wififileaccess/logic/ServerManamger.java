package net.ralvirio.android.tools.wififileaccess.logic;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * This calss manages the server its password manage and so on
 * 
 * 
 */
public class ServerManamger {

	/**
	 * This is the server itself
	 */
	private static Server server;
	/**
	 * The server port
	 */
	public final static int SERVERPORT = 55555;

	/**
	 * The password of the server
	 */
	private static String password;
	/**
	 * This flag identifes the state of the using the password
	 */
	private static boolean usePassword;

	public static void startServer() {
		// The filters and servlets are built only on the first call; later calls start the same
		// server again.
		if (server == null) {
			server = new Server(SERVERPORT);
			ServletContextHandler root = new ServletContextHandler(
					ServletContextHandler.SESSIONS);
			root.setContextPath("/");

			server.setHandler(root);

			// add filter here :)
			// this next lines are for the purpose of blocking any non logged in
			// access to the server
			root.addFilter(new FilterHolder(new LoginFilter()), "/", null);
			// Each protected path gets its own LoginFilter; "/login" has none, so the login page
			// can always be reached.
			root.addFilter(new FilterHolder(new LoginFilter()), "/browser/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/images/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/upload/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/videos/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/downloads/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/bluetooth/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/thumb/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/get/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/resources/*", null);
			root.addFilter(new FilterHolder(new LoginFilter()), "/home/*", null);

			// add servlet here :)
			root.addServlet(new ServletHolder(new LoginServlet()), "/login/*");
			root.addServlet(new ServletHolder(new BrowserServlet()), "/*");
			root.addServlet(new ServletHolder(new BrowserServlet()),
					"/browser/*");
			root.addServlet(new ServletHolder(new UploadServlet()), "/upload");
			root.addServlet(new ServletHolder(new GalleryImagesServlet()),
					"/images/*");
			root.addServlet(new ServletHolder(new GalleryVideoServlet()),
					"/videos/*");
			root.addServlet(new ServletHolder(new DownloadsFilesServlet()),
					"/downloads/*");
			root.addServlet(new ServletHolder(new BluetoothServlet()),
					"/bluetooth/*");
			root.addServlet(new ServletHolder(new ThumbServlet()),
					"/thumb/*");
			root.addServlet(new ServletHolder(new DownloadServlet()),
					"/get/*");
			
			root.addServlet(new ServletHolder(new ResourceServlet()),
					"/resources/*");
			root.addServlet(new ServletHolder(new HomeServlet()), "/home/*");


		}
		try {
			server.start();
		} catch (Exception e) {
			// If start fails, the reference is dropped so the next call builds a new server.
			server = null;
		}
	}

	/**
	 * This method will shut the server down through the use of the jetty api.
	 */
	public static void stopServer() {
		// The reference is kept after stop, so startServer restarts the same instance.
		if (server != null) {
			try {
				server.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This one use to set the use password flag
	 * @param usingPassword -- the new setting
	 */
	public static void setUsePassword(boolean usingPassword) {
		// usePassword is false until this is called, and LoginServlet then lets every session
		// through.
		ServerManamger.usePassword = usingPassword;
	}

	/**
	 * @return true if we are usign the password to protect the server from unwanted access
	 */
	public static boolean isUsePassword() {
		return usePassword;
	}

	/**
	 * wrapper method for getting password
	 * @return The password
	 */
	public static String getPassword() {
		return password;
	}

	/**
	 * wrapper method for setting password
	 * @param password : the password to set
	 */
	public synchronized static void setPassword(String password) {
		// The value is stored trimmed, matching the trim LoginServlet applies to submitted
		// passwords; null is never stored.
		ServerManamger.password = password != null ? password.trim() : "";
	}

}
