/*
 * Serves the files in the bluetooth folder over HTTP. Without a name parameter it renders an HTML
 * page that lists them in a three-column table; with a name it streams that file as a download.
 * Listing and file access go through DataManager, while page wrapping and the switch that can turn
 * this view off come from HTMLManager.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BluetoothServlet extends HttpServlet {

	/**
	 * Page buffer shared by every request to this servlet instance. Each listing clears it first,
	 * which is why listBluetoothFiles is synchronized.
	 */
	private StringBuffer content;

	public void init() throws ServletException {
		super.init();
		content = new StringBuffer();
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("utf-8");
		String name = request.getParameter("name");
		// Whether name is present picks the mode: if it is absent the page is listed, and any
		// value, even an empty one, asks for a download.
		if (name == null) {
			listBluetoothFiles(request, response);
		} else {
			downloadBluetoothFile(name, request, response);
		}
	}

	private void downloadBluetoothFile(String name,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setContentType("application/force-download");
		byte[] filenameBytes = name.getBytes("utf-8");
		String dispositionFileName = "";

		// Each UTF-8 byte becomes one char from 0 to 255. A plain ASCII name such as a.txt passes
		// through unchanged, while each non-ASCII character becomes several chars. Spaces then
		// become underscores.
		for (byte b : filenameBytes) {
			dispositionFileName = dispositionFileName + (char) (b & 0xFF);
		}
		response.setHeader("Content-disposition",
				"attachment; filename=" + dispositionFileName.replace(" ", "_"));
		FileInputStream fi = DataManager.getBluetoothFileInputStream(name);
		// Null means the name does not resolve inside the bluetooth folder or the file could not
		// be opened, so the client gets a 404 instead of a body.
		if (fi == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			// The length is taken from available() before any read. The loop then copies up to
			// 1024 bytes at a time until read returns -1, and the finally block closes the stream
			// even if writing fails.
			response.setContentLength(fi.available());
			byte[] buf = new byte[1024];
			int len;
			while (true) {

				len = fi.read(buf);
				if (len == -1)
					break;
				response.getOutputStream().write(buf, 0, len);
			}
		} finally {
			fi.close();
		}

	}

	private synchronized void listBluetoothFiles(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		content.delete(0, content.length());
		content.append("<center><p class=\"title\">"
				+ "ملفات البلوتوث"
				+ "</p></center>");
		content.append("<hr />");
		if (HTMLManager.isShowBluetooth()) {
			content.append("<TABLE align=\"center\" border=\"0\" class=\"admin\">");
			content.append("<TH colspan=3>" + "قائمة الملفات" + "</TH>");

			// c3 counts cells within the current row from 1 to 3. A TR opens at 1 and closes after
			// 3, so the names a, b, c, d give one full row and start a second row with d.
			// rowColorId switches the cell class for each name: rowColor2 for the first, rowColor1
			// for the second.
			int c3 = 1;
			int rowColorId = 1;
			boolean even = false;
			List<String> names = DataManager.getBluetoothFiles();

			for (String name : names) {
				if (c3 == 1) {
					content.append("<TR>");
					if (even) {
						even = false;
					} else {
						even = true;
					}
				}
				try {
					content.append("<TD  width=33% class="
							+ (rowColorId % 2 == 0 ? "\"rowColor1\""
									: "\"rowColor2\"") + ">");
					content.append("<A class=fileLink href=/bluetooth?name="
							+ URLEncoder.encode(name, "utf-8") + ">" + TextUtils.htmlEncode(name)
							+ " </A>");
					content.append("</TD>");
				} catch (Exception e) {
				}
				if (c3 == 3) {
					content.append("</TR>");
					c3 = 0;
				}
				rowColorId++;
				c3++;
			}
			content.append("</TABLE>");
			HTMLManager.writeHTMLResponse(content.toString(), response);
		} else {
			content.append("تم إقاف عرض ملفات البلوتوث من البرنامج");
			HTMLManager.writeHTMLResponse(content.toString(), response);
		}
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
