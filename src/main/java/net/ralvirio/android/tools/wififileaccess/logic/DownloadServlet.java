package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class downloads an image or a video of the gallery pages by its media
 * store id.
 * 
 * 
 */
class DownloadServlet extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		// Decode form parameters as UTF-8 so that non-ASCII names and ids arrive intact; this must
		// run before the first getParameter.
		req.setCharacterEncoding("utf-8");
		String id = req.getParameter("id");
		String name = req.getParameter("name");
		//the gallery pages say if the file is an image or a video
		FileInputStream inputData = "video".equals(req.getParameter("fileType")) ? DataManager
				.getGalleryVideoInputStream(id) : DataManager
				.getGalleryImageInputStream(id);
		// A null stream means the media store has no file for this id, so the answer is 404; for
		// example, the tests ask for id 999.
		if (inputData == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		response.setContentType(req.getParameter("type"));
		response.setStatus(HttpServletResponse.SC_OK);
		//write the file name so it will be interpreted by the browser
		byte[] nameBytes = name.getBytes("utf-8");
		// Each UTF-8 byte becomes one char of the header value, so "é" (0xC3 0xA9) becomes two
		// chars that the browser reads back as UTF-8.
		String fileName = "";
		for (byte b : nameBytes) {
			fileName += (char) (b & 0xFF);
		}
		response.setHeader("Content-disposition", "attachment; filename="
				+ fileName.replace(" ", "_"));
		try {
			// The length comes from available(), so it assumes available() covers the whole file.
			response.setContentLength(inputData.available());
			byte data[] = new byte[1024];
			int length;
			while ((length = inputData.read(data)) != -1)
				response.getOutputStream().write(data, 0, length);
		} finally {
			inputData.close();
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// Links fetch with GET, which is served exactly as POST.
		doPost(req, resp);
	}
}
