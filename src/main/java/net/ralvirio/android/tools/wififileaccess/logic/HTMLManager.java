package net.ralvirio.android.tools.wififileaccess.logic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for writing the common html response through its
 * <code>writeHTMLResponse</code> method.
 * 
 * 
 */
public class HTMLManager {
	// flags to view content.
	private static boolean showImages;
	private static boolean showVideos;
	private static boolean showDownloads;
	private static boolean showBrowser;
	private static boolean showBluetooth;
	private static boolean canUpload;

	/**
	 * This static context reference cause a lot of memory lake but lets leave
	 * it for now.
	 */
	private static Context context;

	/**
	 * This is the html start text.
	 */
	private static String htmlStartText;
	/**
	 * This is the html end text
	 */
	private static String htmlEndText;

	/**
	 * This just the logo of the application.
	 */
	private static ByteArrayInputStream logo;

	/**
	 * Initialize the html text.
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// The context is held statically; init reads every asset once, so later requests never
		// touch the assets.
		HTMLManager.context = context;
		// start reading the start and end htmlElements from the assests and put them in
		// the HTML text, so they are read only once.
		StringBuffer buffer = new StringBuffer();
		StringBuffer buffer2 = new StringBuffer();
		// readLine drops the line breaks, so the lines of the asset are joined with no newline
		// between them.
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context
					.getAssets().open("htmlStart")));
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				buffer.append(line);
			}
			htmlStartText = buffer.toString();
			reader.close();
		}
		catch (Exception exp){}
		
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("htmlEnd")));

			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				buffer2.append(line);
			}
			htmlEndText = buffer2.toString();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The logo is loaded fully into memory so that every request can replay it from the same
		// bytes.
		try {
			InputStream logoStream = context.getAssets().open("arlogo.png");
			ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
			byte[] buffer3 = new byte[1024];
			int length;
			while((length= logoStream.read(buffer3))!=-1)
				tempStream.write(buffer3,0,length);
			logoStream.close();
			// A ByteArrayInputStream has its mark at 0, so reset() returns to the first byte, and
			// close() has no effect on it.
			logo = new ByteArrayInputStream(tempStream.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method writes the content wrapped in the common html start and end.
	 * 
	 * @param htmlElements
	 *            the html content.
	 * @param response
	 *            the html response.
	 * @throws IOException
	 *             if writing to the response fails
	 */
	public static synchronized void writeHTMLResponse(String htmlElements,
			HttpServletResponse response) throws IOException {

		// The start text, the page content and the end text are always written in this order
		// through the same writer.
		response.getWriter().write(getHTMLStart());
		response.getWriter().write(htmlElements);
		response.getWriter().write(getHTMLEnd());

	}
	
	/**
	 * this method returns a stream of the application logo.
	 * @return the logo stream, reset to its start
	 */
	public synchronized static InputStream getLogo(){
		// Every caller gets the same stream object, which is rewound here before it is returned.
		logo.reset();
		return logo;
	}

	/**
	 * This method is responsible for returning the html text start.
	 * 
	 * @return the html text.
	 */
	private static String getHTMLStart() {
		return htmlStartText;
	}

	/**
	 * This method is responsible for returning the html text end.
	 * 
	 * @return the html text.
	 */
	private static String getHTMLEnd() {
		return htmlEndText;
	}

	/**
	 * All display flags are false until their setters are called, so each page shows its "display
	 * turned off" text by default.
	 */
	public static boolean isShowImages() {
		return showImages;
	}

	public static void setShowImages(boolean showImages) {
		HTMLManager.showImages = showImages;
	}

	public static boolean isShowVideos() {
		return showVideos;
	}

	public static void setShowVideos(boolean showVideos) {
		HTMLManager.showVideos = showVideos;
	}

	public static boolean isShowBrowser() {
		return showBrowser;
	}

	public static void setShowBrowser(boolean showBrowser) {
		HTMLManager.showBrowser = showBrowser;
	}

	public static boolean isShowBluetooth() {
		return showBluetooth;
	}

	public static void setShowBluetooth(boolean showBluetooth) {
		HTMLManager.showBluetooth = showBluetooth;
	}

	public static boolean isShowDownloads() {
		return showDownloads;
	}

	public static void setShowDownloads(boolean showDownloads) {
		HTMLManager.showDownloads = showDownloads;
	}

	public static boolean isCanUpload() {
		return canUpload;
	}

	public static void setCanUpload(boolean canUpload) {
		HTMLManager.canUpload = canUpload;
	}
	

}
