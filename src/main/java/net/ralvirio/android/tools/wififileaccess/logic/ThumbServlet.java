/*
 * Writes a thumbnail straight to the response stream. It passes the thumbId and orginalId
 * parameters from the gallery pages' img links on to DataManager.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ThumbServlet extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse response) throws ServletException,
			IOException {
		String thumbId = req.getParameter("thumbId");
		String orginalId = req.getParameter("orginalId");
		String type = req.getParameter("type");
		// Only the exact value video picks the video thumb. The value image, any other value or a
		// missing type all fall back to the image thumb.
		if("video".equals(type))
			DataManager.writeVideoThumb(thumbId,orginalId,response.getOutputStream());
		else
			DataManager.writeImageThumb(thumbId,orginalId,response.getOutputStream());
	}
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,
			IOException {
		doPost(req, resp);
	}
}
