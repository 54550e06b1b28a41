/*
 * Guards access with a single shared password. Each request either goes straight to the browser
 * page, gets a password form, or has its submitted password checked and its session marked as
 * logged in.
 */
package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class LoginServlet extends HttpServlet {
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {

		//Skip the login page when no password is used or the session
		//is already logged in.
		if (!ServerManamger.isUsePassword()
				|| "logedin".equals(req.getSession().getAttribute("user"))) {
			// Requests arrive here when the password is off or the session is already marked, so
			// they never see the form.
			response.sendRedirect("/browser");
			return;
		}

		String pass = req.getParameter("pass");
		// the login page
		response.setContentType("text/html");
		response.setCharacterEncoding("utf-8");

		response.setStatus(HttpServletResponse.SC_OK);
		if (pass == null) {

			// The form has no action, so the browser posts the pass field back to this URL and the
			// request lands in the check branch below.
			response.getWriter()
					.write("<HTML><BODY> <FORM method=post>"
							+ "<TABLE align=center> <TR><TD align=center>"
							+ "كلمة المرور مطلوبة:" + "<TD></TR>"
							+ "<TR><TD align=center>"
							+ "<INPUT type=password name=pass> " + "</TD>"
							+ "<TR><TD align=center>"
							+ "<INPUT type=submit value=" + "دخول"
							+ "></INPUT><TD></TR></TD>" + "</TR></TABLE></FORM>"
							+ "</BODY></HTML>");
		} else
		// check if the password is correct or not
		{
			// The input is trimmed to match setPassword, which also trims. If no password was ever
			// set, the stored value stays null and no input matches it.
			if (pass.trim().equals(ServerManamger.getPassword())) {
				req.getSession().setAttribute("user", "logedin");
				response.sendRedirect("/browser");
			} else
				response.getWriter()
						.write("<HTML><BODY> <center>" + "كلمة المرور خاطئة, " +" <A href=/login"
								+ "> حاول مرة اخرى </A></center> </BODY></HTML>");
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
