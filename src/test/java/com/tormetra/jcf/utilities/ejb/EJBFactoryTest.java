/*
 * Exercises EJBFactory against homes bound by hand in the JNDI context that InitialContextFactory
 * supplies. It covers remote and local bean creation, caching of a looked-up home, recovery after
 * a failed first context, and refusal of unbound names. Both home classes return fixed mock beans
 * from create(), so assertSame shows that a bean came from the bound home.
 */
package com.tormetra.jcf.utilities.ejb;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;

import com.tormetra.jcf.utilities.context.InitialContextFactory;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class EJBFactoryTest {

	static final EJBObject BEAN = mock(EJBObject.class);
	static final EJBLocalObject LOCAL_BEAN = mock(EJBLocalObject.class);

	/** A remote home as the container generates one, declaring create(). */
	public static class TestHome implements EJBHome {
		public EJBObject create() {
			return BEAN;
		}

		public EJBMetaData getEJBMetaData() {
			return null;
		}

		public HomeHandle getHomeHandle() {
			return null;
		}

		public void remove(Handle handle) {
		}

		public void remove(Object primaryKey) {
		}
	}

	/** A local home declaring create(). */
	public static class TestLocalHome implements EJBLocalHome {
		public EJBLocalObject create() {
			return LOCAL_BEAN;
		}

		public void remove(Object primaryKey) {
		}
	}

	@BeforeAll
	static void bindHomes() throws Exception {
		InitialContext ic = InitialContextFactory.getInitialContext();
		// The ejb subcontext must exist before names beneath it can be bound.
		ic.createSubcontext("ejb");
		ic.bind("ejb/TestHome", new TestHome());
		ic.bind("ejb/TestLocalHome", new TestLocalHome());
	}

	@Test
	void narrowsCachesAndCreatesARemoteBean() throws Exception {
		EJBFactory factory = EJBFactory.getInstance();
		EJBHome home = factory.getHomeInterface("ejb/TestHome", TestHome.class);
		assertInstanceOf(TestHome.class, home);

		// With the binding removed, the next lookup can only succeed from the factory's cache.
		InitialContextFactory.getInitialContext().unbind("ejb/TestHome");

		assertSame(home, factory.getHomeInterface("ejb/TestHome"));
		// The returned bean can only be BEAN, the value of the cached home's create().
		assertSame(BEAN, factory.createBean("ejb/TestHome"));
	}

	@Test
	void createsALocalBean() throws Exception {
		assertSame(LOCAL_BEAN, EJBFactory.getInstance().createLocalBean("ejb/TestLocalHome"));
	}

	@Test
	void aFactoryWhoseFirstInitialContextFailedWorksOnTheNextCall() throws Exception {
		EJBFactory.reset();
		InitialContextFactory.resetInitialContext();
		// A factory class that cannot be loaded makes building the initial context fail, so
		// getInstance throws.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "no.such.ContextFactory");
		try {
			assertThrows(EJBFactoryException.class, EJBFactory::getInstance);
		} finally {
			// Clearing the property and resetting the context lets the next call build a working
			// context. The final assertion then shows that the failed attempt left no broken
			// factory behind.
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
			InitialContextFactory.resetInitialContext();
		}

		assertSame(LOCAL_BEAN, EJBFactory.getInstance().createLocalBean("ejb/TestLocalHome"));
	}

	@Test
	void anUnboundNameIsRefused() {
		assertThrows(EJBFactoryException.class, () -> EJBFactory.getInstance().getHomeInterface("ejb/NoSuchHome"));
		assertThrows(EJBFactoryException.class, () -> EJBFactory.getInstance().createLocalBean("ejb/NoSuchHome"));
	}
}
