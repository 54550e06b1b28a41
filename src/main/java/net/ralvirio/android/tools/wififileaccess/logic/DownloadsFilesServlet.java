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

/**
 * This calss represents the anwer to the client request for Downloads and the
 * downloading of the Downloads
 * 
 * 
 */
public class DownloadsFilesServlet extends HttpServlet {

	/**
	 * to provide the answer to the client with some html data end in the stream
	 * of text
	 */
	private StringBuffer content;

	/**
	 * Just basic allocation
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		// One buffer per servlet instance, shared by every request; only listDownloadsFiles
		// touches it, and that method is synchronized so two listings never mix their text.
		content = new StringBuffer();
	}

	/**
	 * Based on the request just list the fils or start download one of the
	 * files
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		//read the request parameters as utf-8
		req.setCharacterEncoding("utf-8");
		// Only a missing "name" parameter shows the listing; any value that is present, even an
		// empty one, is treated as a download request.
		String downloadsName = req.getParameter("name");
		//if we have a null value then just list the files
		if (downloadsName == null)
			listDownloadsFiles(req, response);
		else //otherwise make a download
		{
			// The listing and the download are told apart only by the "name" parameter, which is
			// why both GET and POST end up here.
			downloadDownloadsFile(downloadsName, req, response);
		}
	}

	/**
	 * This one is responsible for will write a header to the response so it can
	 * force the download of the file , and also it will get a stream of the
	 * data and write it to the response
	 * 
	 * @param name
	 *            : of the downloads file
	 * @param req
	 *            : the request
	 * @param response
	 *            : the response
	 * @throws IOException
	 *             : ifaquirng the file stream got an exception
	 */
	private void downloadDownloadsFile(String name, HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		//only the files listed in the downloads folder can be downloaded
		List<String> files = DataManager.getDownloadsFiles();
		// A name is served only if it exactly matches an entry of the current downloads list;
		// otherwise, or when the list is null, a 404 is sent before any download headers are set.
		if (files == null || !files.contains(name)) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		//force the browser to download the data
		response.setContentType("application/force-download");
		// response the 200 OK
		response.setStatus(HttpServletResponse.SC_OK);
		//write the file name so it will be interpreted by the browser
		byte[] nameBytes = name.getBytes("utf-8");
		// Each UTF-8 byte becomes one char from 0 to 255, so a header written one byte per char
		// carries the original UTF-8 bytes; for example "é" (0xC3 0xA9) becomes the two chars
		// "Ã©".
		String fileName = "";
		for (byte b : nameBytes) {
			fileName += (char) (b & 0xFF);
		}
		// The filename is not quoted, so spaces are turned into underscores; "my file.txt" is sent
		// as "my_file.txt".
		response.setHeader("Content-disposition", "attachment; filename="
				+ fileName.replace(" ", "_"));
		//Get a stream from the DataManager for such file
		FileInputStream inputData = DataManager.getDownloadsFileInputStream(name);
		// A file that is in the list but cannot be opened also gets a 404.
		if (inputData == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The finally block closes the file even when writing to the client throws.
		try {
			//set the details to the response
			response.setContentLength(inputData.available());
			//copy the content to the response ouput stream to be streamed to the client
			byte data[] = new byte[1024];
			int length;
			// The file is copied in chunks of up to 1024 bytes until read returns -1.
			while ((length = inputData.read(data)) != -1)
				response.getOutputStream().write(data, 0, length);
		} finally {
			inputData.close();
		}
	}

	/**
	 * This method will return to the client a list of filse with hyper links to
	 * the download portion of this servlet
	 * 
	 * @param req
	 *            : the client request
	 * @param response
	 *            : the response to the client
	 * @throws IOException
	 *             : if writing to the response (html) caused a dummy exception
	 */
	private synchronized void listDownloadsFiles(HttpServletRequest req,
			HttpServletResponse response) throws IOException {
		//set the type to html and utf-8 so it will support arabic
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		//respond with 200 OK :)
		response.setStatus(HttpServletResponse.SC_OK);
		//delete the buffer to clear it for later use
		content.delete(0, content.length());
		//page title
		content.append("<center>" + "<p class=\"title\">"
				+ "ملفات التنزيلات" + "</p>" + "</center>");
		content.append("<hr />");
		if (HTMLManager.isShowDownloads()) {
			content.append("<TABLE align=\"center\" border=\"0\" class=\"admin\">");
			content.append("<TH colspan=3>" + "قائمة الملفات"
					+ "</TH>");
			// i is the column (1 to 3) within the current row; j counts cells across the whole
			// table and picks the cell class: odd cells get rowColor2 and even cells get
			// rowColor1.
			int i = 1, j = 1;
			boolean rowColor = false;
			List<String> files = DataManager.getDownloadsFiles();
			for (String fileName : files) {
				if (i == 1) {
					content.append("<TR>");
					if (rowColor)
						rowColor = false;
					else
						rowColor = true;
				}
				// If building a cell throws, that cell is dropped and the loop goes on with the
				// next file.
				try {
					content.append("<TD " + " width=33% " + "class="+(j %2 ==0? "\"rowColor1\"" : "\"rowColor2\"")+ ">");
					// The file name is URL-encoded for the link and HTML-encoded for the visible
					// text, because each is read by a different parser.
					content.append("<A class=fileLink href=/downloads" + "?"
							+ "name=" + URLEncoder.encode(fileName, "utf-8")
							+ ">" + TextUtils.htmlEncode(fileName) + " " + "</A>");
					content.append("</TD>");
				} catch (Exception e) {
					//do nothing
				}
				// After the third cell the row is closed and i goes back to 1, so each row holds 3
				// files.
				if (i == 3) {
					content.append("</TR>");
					i = 0;
				}
				j++;
				i++;
			}
			content.append("</TABLE>");
			HTMLManager.writeHTMLResponse(content.toString(), response);
		} else {
			content.append("تم إقاف عرض ملفات التنزيلات من البرنامج");
			HTMLManager.writeHTMLResponse(content.toString(), response);
		}
	}

	/**
	 * Just call the do post method :)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
