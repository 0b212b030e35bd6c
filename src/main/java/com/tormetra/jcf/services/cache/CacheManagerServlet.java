package com.tormetra.jcf.services.cache;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * A container initialized servlet that stops the cache monitoring thread when the web app shuts down.
 */
public final class CacheManagerServlet extends HttpServlet {
	/**
	 * Nothing to initialize.
	 * 
	 * @throws ServletException
	 *             Any servlet container error
	 * @see javax.servlet.Servlet#init()
	 */
	public void init() throws ServletException {
	}

	/**
	 * Called when web app is shutdown. Stops the cache monitoring thread.
	 */
	@Override
	public void destroy() {
		super.destroy();
		// Stops the cache monitoring thread when the web app is shut down, after the container's
		// own destroy handling.
		CacheManager.stopThread();
	}


}
