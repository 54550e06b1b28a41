package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * This class stores the file of the browser's upload form in the folder that
 * the form names.
 * 
 * 
 */
class UploadServlet extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		// The path stays null unless the form sends a "path" field; if a field repeats, its last
		// value wins.
		String path = null;
		FileItem upFile = null;
		// A form without path or upFile fails inside this try and surfaces as ServletException.
		// The stored name keeps only its last part, so "dir/up.txt" is written as up.txt.
		try {
			//the form sends the hidden path field and the upFile file
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory())
					.parseRequest(req)) {
				if ("path".equals(item.getFieldName()))
					path = item.getString("utf-8");
				else if ("upFile".equals(item.getFieldName()))
					upFile = item;
			}
			//store the file under its own name in the folder
			upFile.write(new File(path, new File(upFile.getName()).getName()));
		} catch (Exception e) {
			// Wrapping every failure means the redirect below runs only after a successful write.
			throw new ServletException(e);
		}
		//back to the listing of the folder
		response.sendRedirect("/browser?path=" + URLEncoder.encode(path, "utf-8"));
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
