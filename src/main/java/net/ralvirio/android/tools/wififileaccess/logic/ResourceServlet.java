/*
 * Streams named application resources. Only the logo is served, so any other or missing resName
 * gets an empty response.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ResourceServlet extends HttpServlet {
	@Override
	protected synchronized void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		String resorceName = req.getParameter("resName");
		if("logo".equals(resorceName))
		{
			// The logo is one shared in-memory stream that getLogo rewinds, and the synchronized
			// method stops two requests here from reading it at once.
			InputStream logo= HTMLManager.getLogo();
			byte[] data = new byte[1024];
			int length;
			while((length = logo.read(data))!=-1)
				response.getOutputStream().write(data,0,length);
			// Closing a ByteArrayInputStream has no effect, so the next getLogo reset can reuse
			// it.
			logo.close();
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
