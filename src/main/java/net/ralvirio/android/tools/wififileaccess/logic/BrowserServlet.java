/*
 * Browses the device file system over HTTP. Each request works out a current folder from the path
 * and folder parameters, with /sdcard as the default. It then either renders a page or, when name
 * is given, streams that file from the folder as a download. The page holds a clickable breadcrumb
 * of the path, a form that picks a subfolder and submits back here, an upload form shown only
 * under /sdcard when HTMLManager allows uploads, and a three-column table of file links that
 * return here with path and name. All file system reads go through DataManager.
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

public class BrowserServlet extends HttpServlet {

	/**
	 * Shared page buffer that is cleared for each listing. listFolderFiles is synchronized so that
	 * two requests never write into it at the same time.
	 */
	private StringBuffer content;

	public void init() throws ServletException {
		super.init();
		content = new StringBuffer();
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		String path = request.getParameter("path");
		String selectedFolder = request.getParameter("folder");
	

		if (path == null)
			path = "/sdcard";

		// A blank folder leaves path unchanged. Otherwise the two are joined with one slash, so /
		// plus etc gives /etc and /sdcard plus DCIM gives /sdcard/DCIM.
		if (selectedFolder != null
				&& !"".equals(selectedFolder.trim())) {
			path = path+(path.equals("/")?"":"/")  + selectedFolder;

		}
		
		// The upload form is offered only when the trimmed path begins with /sdcard.
		boolean showUpload = (path != null && path.trim().startsWith(
				"/sdcard")) ? true : false;

		request.setCharacterEncoding("utf-8");
		String name = request.getParameter("name");
		if (name == null) {
			listFolderFiles(path, request, response, showUpload);
		} else {
			downloadBrwoserFile(path, name, request, response);
		}
	}

	private void downloadBrwoserFile(String path, String name,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		response.setContentType("application/force-download");
		byte[] filenameBytes = name.getBytes("utf-8");
		String dispositionFileName = "";

		// Same byte-per-char header name as the Bluetooth download: each UTF-8 byte becomes a char
		// from 0 to 255, and spaces become underscores.
		for (byte b : filenameBytes) {
			dispositionFileName = dispositionFileName + (char) (b & 0xFF);
		}
		response.setHeader("Content-disposition",
				"attachment; filename=" + dispositionFileName.replace(" ", "_"));
		// Null comes back when the name resolves outside path or the file cannot be opened, and
		// the client is answered with 404.
		FileInputStream fi = DataManager.getBrowserFileInputStream(path, name);
		if (fi == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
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

	private synchronized void listFolderFiles(String path, HttpServletRequest request,
			HttpServletResponse response, boolean showUpload)
			throws IOException {
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		content.delete(0, content.length());
		content.append("<center><p class=\"title\">" + "تصفح الملفات"
				+ "</p> </center>");
		content.append("<hr />");
		if (HTMLManager.isShowBrowser()) {
			// The breadcrumb is built by adding the non-empty segments one at a time. /sdcard/DCIM
			// splits into an empty segment, sdcard and DCIM, which after the root link gives links
			// to /sdcard and /sdcard/DCIM.
			String[] pathf = path.split("/");
			content.append("<div id=nav>" + "مسار المجلد الحالي:  ");
			content.append("<A class=path href=/  >/</A>");

			String p = "/";
			for (String s : pathf) {

				if (!s.trim().equals("")) {
					p = p + (p.equals("/") ? s : ("/" + s));
					content.append("<A class=path href=browser?path=" + URLEncoder.encode(p, "utf-8")
							+ ">" + TextUtils.htmlEncode(s) + "/" + "</A>");
				}
			}

			content.append("<P/>");
			content.append("<FORM action=browser>");
			content.append("إختار مجلد فرعي: ");
			// The current path is sent as a hidden field next to the chosen folder, so doPost can
			// join the two on the next request.
			content.append("<INPUT name=\"path\" type=\"hidden\" value=\""
					+ TextUtils.htmlEncode(path) + "\" />");
			content.append("<select name=\"folder\" >");
			List<String> folders = DataManager.listFoldersInPath(path);
			for (String folder : folders) {
				content.append("<OPTION  value=\"" + TextUtils.htmlEncode(folder) + "\" >" + TextUtils.htmlEncode(folder)
						+ "</OPTION>");
			}
			content.append("</select>");
			content.append("<BUTTON type=submit value=\"List Folder Files\"> "
					+ "إستعرض ملفات المجلد المختار" + " </BUTTON> </FORM> ");
			content.append("</div>");

			content.append("<hr />");

			content.append("<div id=nav>");

			if (HTMLManager.isCanUpload()) {

				if (showUpload) {
					content.append("<P/>");
					content.append("رفع ملف في المجلد الحالي");
					// Sends the chosen file as multipart form data to upload, with the current
					// folder carried in a hidden path field.
					content.append("<FORM action=upload method=post enctype=\"multipart/form-data\">");
					content.append("إختار مجلد فرعي: ");
					content.append("<INPUT name=\"path\" type=\"hidden\" value=\""
							+ TextUtils.htmlEncode(path) + "\" />");
					content.append("<INPUT name=\"upFile\" type=\"file\"  />");
					content.append("<BUTTON type=submit value=\"رفع الملف\"> "
							+ "رفع الملف" + " </BUTTON> </FORM> ");
				} else {
					content.append("<P/>");
					content.append("رفع ملف في المجلد الحالي");
					content.append("<P/>");
					content.append("لا يمكن رفع الملفات في المجلدات الخاصة بالنظام "
							+ " --- " + "يمكن رفع الملفات في المجلد /sdcard "
							+ "والمجلدات المتفرعة عنه ");

				}
			} else {
				content.append("تم إقاف امكانية رفع الملفات من البرنامج");
			}
			content.append("</div>");
			content.append("<hr />");

			content.append("<TABLE align=\"center\" border=\"0\" class=\"admin\">");
			content.append("<TH colspan=3>" + "قائمة الملفات" + "</TH>");
			// Same row layout as the Bluetooth listing: c3 opens a TR at 1 and closes it after the
			// third cell, and rowColorId switches the cell class for each name.
			int c3 = 1;
			int rowColorId = 1;
			boolean even = false;
			List<String> names = DataManager.getFolderFiles(path);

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
					// Each link carries both the URL-encoded folder and the URL-encoded file name,
					// so a click returns to doPost with name set and starts a download.
					content.append("<A  class=fileLink href=\"browser?path="
							+ URLEncoder.encode(path, "utf-8") + "&name=" + URLEncoder.encode(name, "utf-8")
							+ "\" >" + TextUtils.htmlEncode(name) + " </A> <BR/>");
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
			content.append("<center>");
			content.append("تم إقاف عرض الملفات من البرنامج");
			content.append("</center>");
			HTMLManager.writeHTMLResponse(content.toString(), response);

		}

	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
