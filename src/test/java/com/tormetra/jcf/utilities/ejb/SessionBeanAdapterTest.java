/*
 * Checks that SessionBeanAdapter takes the caller's name and roles from the session context it is
 * given.
 */
package com.tormetra.jcf.utilities.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.ejb.SessionContext;

import org.junit.jupiter.api.Test;

class SessionBeanAdapterTest {

	@Test
	void namesTheCallerAndChecksItsRoles() throws Exception {
		SessionContext context = mock(SessionContext.class);
		when(context.isCallerInRole("admin")).thenReturn(true);
		SessionBeanAdapter bean = new SessionBeanAdapter();
		bean.setSessionContext(context);

		// An unstubbed mock returns a null principal, which the adapter reports as
		// UNAUTHENTICATED.
		assertEquals("UNAUTHENTICATED", bean.getUserName());
		// A lambda can serve as the Principal because getName is its only abstract method.
		when(context.getCallerPrincipal()).thenReturn(() -> "agent");
		assertEquals("agent", bean.getUserName());

		assertTrue(bean.isUserInRole("admin"));
		// Roles that are not stubbed answer false from the mock.
		assertFalse(bean.isUserInRole("auditor"));
	}
}
