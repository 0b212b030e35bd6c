/*
 * Tests ApplicationContext, the configuration singleton that reads an environment file and a
 * property file, with the environment's values winning. It also tests the named environments
 * loaded on top of that base configuration. loadNamedEnvironment is public so the SMTP tests can
 * use it too. It loads the base configuration, binds the URLs of the two named files in JNDI, and
 * loads them under a name that the getNamed methods then read. Other tests cover the typed getters
 * and their fallbacks, a file path containing a space, refresh replacing the singleton, and the
 * logging settings applied on load.
 */
package com.tormetra.jcf.utilities.context;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.ConfigurationException;
import org.junit.jupiter.api.Test;

public class ApplicationContextTest {

	/**
	 * Loads the named environment of named-environment.xml and named-property.xml, bound as URLs in JNDI
	 * under url/NamedEnvironment.xml and url/NamedProperty.xml, as the application server would bind them,
	 * once the base environment is loaded.
	 */
	public static ApplicationContext loadNamedEnvironment(String name) throws Exception {
		// The base configuration is loaded before any named one; the returned instance is not
		// needed here.
		ApplicationContext.instance();
		javax.naming.InitialContext ic = InitialContextFactory.getInitialContext();
		try {
			ic.createSubcontext("url");
		} catch (javax.naming.NameAlreadyBoundException e) {
			// bound by an earlier test
		}
		// rebind rather than bind, so a later call replaces the earlier URLs instead of failing.
		ic.rebind("url/NamedEnvironment.xml", ApplicationContextTest.class.getResource("/named-environment.xml"));
		ic.rebind("url/NamedProperty.xml", ApplicationContextTest.class.getResource("/named-property.xml"));
		return ApplicationContext.instance("url/NamedEnvironment.xml", "url/NamedProperty.xml", name);
	}

	@Test
	void readsBothFilesWithTheEnvironmentWinning() throws Exception {
		ApplicationContext ctx = ApplicationContext.instance();

		// The environment file's value is the one returned for this key.
		assertEquals("environment", ctx.get("test.value"));
		assertEquals("jcf", ctx.get("mySQLConnection.user"));
		assertEquals(42, ctx.getInt("test.number"));
		assertEquals(2.5, ctx.getDouble("test.ratio"));
		assertTrue(ctx.getBoolean("test.flag"));
		// A missing key reads as false.
		assertFalse(ctx.getBoolean("test.missing"));
		// test.item yields two values, in the same order as a list and as an array.
		assertEquals(Arrays.asList("first", "second"), ctx.getList("test.item"));
		assertArrayEquals(new String[] { "first", "second" }, ctx.getStringArray("test.item"));
		assertNull(ctx.get("test.missing"));
		// The second argument is returned when the key is absent; mandatoryGet throws
		// ConfigurationException instead.
		assertEquals("fallback", ctx.get("test.missing", "fallback"));
		assertEquals("environment", ctx.mandatoryGet("test.value"));
		assertThrows(ConfigurationException.class, () -> ctx.mandatoryGet("test.missing"));
	}

	@Test
	void numbersThatCannotBeParsedReadAsZero() {
		ApplicationContext ctx = ApplicationContext.instance();

		// test.value holds text, so getInt gives 0 instead of throwing; a missing key also reads
		// as zero.
		assertEquals(0, ctx.getInt("test.value"));
		assertEquals(0.0, ctx.getDouble("test.missing"));
	}

	@Test
	void loadsReadsAndRemovesANamedEnvironment() throws Exception {
		ApplicationContext ctx = loadNamedEnvironment("second");

		assertEquals("named environment", ctx.getNamed("test.value", "second"));
		assertEquals(7, ctx.getIntNamed("test.number", "second"));
		assertEquals("dflt", ctx.getNamed("test.missing", "dflt", "second"));
		// Loading a named environment leaves unnamed reads unchanged.
		assertEquals("environment", ctx.get("test.value"));

		// After removal, named reads give null while the base configuration is still served.
		ctx.removeEnvironmentNameFromConfig("second");
		assertNull(ctx.getNamed("test.value", "second"));
		assertEquals("environment", ApplicationContext.instance().get("test.value"));
	}

	@Test
	void loadsFilesFromADirectoryWhosePathHasASpace() throws Exception {
		ApplicationContext.instance();
		// The space in the directory name is encoded as %20 in the URL bound below, and loading
		// must still find the files.
		Path dir = Files.createDirectories(Paths.get("target", "dir with space"));
		javax.naming.InitialContext ic = InitialContextFactory.getInitialContext();
		for (String name : new String[] { "named-environment.xml", "named-property.xml" }) {
			Files.copy(Paths.get("target/test-classes", name), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
			// Bound at the top level under spaced- names, which are then passed to instance.
			ic.rebind("spaced-" + name, dir.resolve(name).toUri().toURL());
		}

		ApplicationContext ctx = ApplicationContext.instance("spaced-named-environment.xml", "spaced-named-property.xml", "spaced");
		assertEquals("named environment", ctx.getNamed("test.value", "spaced"));
	}

	@Test
	void refreshLoadsTheConfigurationAnew() {
		ApplicationContext before = ApplicationContext.instance();

		// After refresh, the next instance call builds a new object, as assertNotSame checks.
		ApplicationContext.refresh();

		ApplicationContext after = ApplicationContext.instance();
		assertNotSame(before, after);
		assertEquals("environment", after.get("test.value"));
	}

	@Test
	void loggingConfigurationIsInForceOnceLoaded() {
		ApplicationContext.instance();

		// The FINE level and the TestFormatter on the root logger's console handler are expected
		// to come from the configuration once it is loaded.
		assertEquals(Level.FINE, Logger.getLogger("com.tormetra.jcf.test").getLevel());
		Handler console = Arrays.stream(Logger.getLogger("").getHandlers())
				.filter(h -> h instanceof ConsoleHandler).findFirst().orElseThrow();
		assertInstanceOf(TestFormatter.class, console.getFormatter());
	}
}
