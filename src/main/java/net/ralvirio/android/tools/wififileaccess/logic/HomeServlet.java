/*
 * Serves a fixed HTML menu page whose four buttons link to the images, videos, downloads and
 * bluetooth pages, and answers GET and POST with the same page.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class HomeServlet extends HttpServlet {

	/**
	 * The page is built once when the class loads. Its hrefs are relative, so they resolve against
	 * the URL under which the page was requested.
	 */
	private static String html = "<HTML> <BODY style=\"background-color:#F1F9F4;\"> <CENTER> <H3>"
			+ "<A href=\"images\"> <BUTTON value=Gallery style=\"color:#FF8001;font-size:100px;\">Gallery Images</BUTTON> </A> </BR> <P/>"
			+ "<A href=\"videos\"> <BUTTON value=Gallery style=\"color:red;font-size:100px;\">Gallery Videos</BUTTON> </A> </BR> <P/>"
			+ "<A href=\"downloads\"> <BUTTON value=Gallery style=\"color:green;font-size:100px;\">Downloads Files</BUTTON> </A> </BR> <P/>"
			+ "<A href=\"bluetooth\"> <BUTTON value=Gallery style=\"color:blue;font-size:100px;\">Bluetooth Files</BUTTON> </A> </BR> <P/>"
			+ "</CENTER> </H3> </BODY></HTML>";

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {

		response.setContentType("text/html");

		response.setStatus(HttpServletResponse.SC_OK);
		// No character encoding is set, and the all-ASCII page text does not need one.
		response.getWriter().println(html);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}

}
