package net.ralvirio.android.tools.wififileaccess.logic;

import android.text.TextUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * This clas will response the client with lists of videos from the phone
 * with links to their thumbnails
 * 
 * 
 */
public class GalleryVideoServlet extends HttpServlet {

	/**
	 * This is the buffer which will return the result to the client rather than
	 * creating a diffrenet object each time, a better solution is to let each
	 * each thread have it own buffer
	 */
	private StringBuffer content;

	/**
	 * Just initalize
	 */
	@Override
	public void init() throws ServletException {
		super.init();
		// This buffer is shared by all requests; doPost is synchronized so requests take turns
		// filling it.
		content = new StringBuffer();
	}

	@Override
	protected synchronized void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		
		//ask the DataManager for the gallery videos
		List<GalleryFileInfo> videoNames = DataManager.getGalleryVideosNames();
		//set the type and set 200 ok status
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");
		response.setStatus(HttpServletResponse.SC_OK);
		content.delete(0, content.length());
		//page title
		content.append("<center>" + "<p class=\"title\">" + "الفيديو"
				+ "</p>" + "</center>");
		content.append("<hr />");
		if (HTMLManager.isShowVideos()) {
			content.append("<TABLE  width=95% align=center border=0>");
			int i = 1;
			boolean rowColor = false;
			// Thumbnails are laid out 8 per row in the same way as on the images page.
			for (GalleryFileInfo info : videoNames) {
				if (i == 1) {
					content.append("<TR>");
					if (rowColor)
						rowColor = false;
					else
						rowColor = true;
				}
				try {
					//use a try catch just in any case the URLEncoder will raise
					//the UnsupportedEncodingException
					//just let it eat up witout nothing :)
					content.append("<TD align=center >");
					// As on the images page, spaces in the name become underscores before
					// encoding; fileType=video marks the link as a video.
					String ahref = "get?id=" + info.getId() + "&name="
							+ URLEncoder.encode(info.getName().replaceAll(" ", "_"), "utf-8") + "&type="
							+ info.getType() + "&fileType=video";
					content.append("<A href= " + ahref + ">");
					// type=video is the value that makes ThumbServlet take the video thumbnail
					// path; "orginalId" must match the name ThumbServlet reads.
					content.append("<IMG class=\"photo\" src=thumb?thumbId="
							+ info.getThumbId() + "&orginalId=" + info.getId()
							+ "&type=video width=70 height=70"
							+ " title=\"" + TextUtils.htmlEncode(info.getName()) + "\" />");
					content.append("</A>");
					content.append("</TD>");
				} catch (Exception e) {
				}
				if (i == 8) {
					content.append("</TR>");
					i = 0;
				}
				i++;
			}
			content.append("</TABLE>");
			HTMLManager.writeHTMLResponse(content.toString(), response);
		} else {
			content.append("تم إقاف عرض الفيديو من البرنامج");
			HTMLManager.writeHTMLResponse(content.toString(), response);
		}
	}

	/**
	 * Just call do post :)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
