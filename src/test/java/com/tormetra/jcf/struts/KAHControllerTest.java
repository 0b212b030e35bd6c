/*
 * Tests that KAHController passes its perform calls on to the Struts Action it wraps, using a
 * mocked request and response. It checks that execute receives the request and response, with null
 * as its first two arguments. It also checks that an exception thrown by the action comes back as
 * a ServletException whose root cause is that same exception.
 */
package com.tormetra.jcf.struts;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.junit.jupiter.api.Test;

class KAHControllerTest {

	private final HttpServletRequest request = mock(HttpServletRequest.class);
	private final HttpServletResponse response = mock(HttpServletResponse.class);

	@Test
	void runsItsActionWithTheRequestAndResponse() throws Exception {
		Action action = mock(Action.class);

		new KAHController(action).perform(null, request, response, null);

		// The two nulls given to perform arrive as execute's first two arguments.
		verify(action).execute(null, null, request, response);
	}

	@Test
	void anExceptionFromTheActionComesOutAsServletException() throws Exception {
		Action action = mock(Action.class);
		IllegalStateException failure = new IllegalStateException("action failed");
		when(action.execute(any(), any(), any(HttpServletRequest.class), any(HttpServletResponse.class))).thenThrow(failure);

		ServletException thrown = assertThrows(ServletException.class,
				() -> new KAHController(action).perform(null, request, response, null));
		// assertSame shows the original exception object is kept as the root cause.
		assertSame(failure, thrown.getRootCause());
	}
}
