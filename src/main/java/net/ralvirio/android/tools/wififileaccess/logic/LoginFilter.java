package net.ralvirio.android.tools.wififileaccess.logic;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter sends every request of a session that is not logged in to the
 * login page while the password is used.
 * 
 * 
 */
class LoginFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * The session attribute "user" must equal "logedin" exactly. The password flag is read on each
	 * request, so switching it takes effect at once. /login must stay outside this filter, or the
	 * redirect would loop.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		//pass the request on when no password is used or the session
		//is already logged in by the LoginServlet
		if (!ServerManamger.isUsePassword()
				|| "logedin".equals(((HttpServletRequest) request).getSession()
						.getAttribute("user")))
			chain.doFilter(request, response);
		else
			((HttpServletResponse) response).sendRedirect("/login");
	}

	@Override
	public void destroy() {
	}
}
