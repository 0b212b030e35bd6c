/*
 * Tests Encryptor's digests against known values, including one built from several updates, and
 * its compare overloads. It also tests FileConversions reading one test file by path and by URL
 * without leaving it open, and FileUtilites reading a password from a file named by a
 * configuration key. Last, it tests ValueObject's field-based equals, hashCode and toString.
 */
package com.tormetra.jcf.utilities;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormetra.jcf.data.ValueObject;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class UtilitiesTest {

	private static String hex(byte[] digest) {
		// BigInteger with signum 1 reads the bytes as unsigned, and the width of two digits per
		// byte keeps leading zero bytes; a 16-byte digest gives the format %032x.
		return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
	}

	@Test
	void digestsAndCompares() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(new Encryptor(Encryptor.MD5).encrypt("abc")));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Encryptor(Encryptor.SHA).encrypt("abc")));

		Encryptor md5 = new Encryptor(Encryptor.MD5);
		// Updating with "ab" and then the bytes of "c" must give the same digest as one call with
		// "abc".
		md5.updateDigest("ab");
		md5.updateDigest("c".getBytes());
		byte[] digest = md5.encrypt();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(digest));

		// compare accepts two byte digests, two strings, or a string and bytes.
		assertTrue(md5.compare(digest, new Encryptor(Encryptor.MD5).encrypt("abc")));
		assertTrue(md5.compare("same", "same"));
		assertFalse(md5.compare("same", "other".getBytes()));
	}

	@Test
	void readsFilesAndURLs() throws Exception {
		// Read from the build's test-classes copy, so the resources must have been copied there
		// first.
		File file = new File("target/test-classes/password.txt");

		assertEquals("filesecret\nsecond line\n", FileConversions.convertFileToString(file.getPath()));
		assertArrayEquals("filesecret\nsecond line\n".getBytes(), FileConversions.convertFileToByteArray(file.getPath()));
		String url = file.toURI().toURL().toString();
		assertEquals("filesecret\nsecond line\n", FileConversions.convertURLToString(url));
		assertArrayEquals("filesecret\nsecond line\n".getBytes(), FileConversions.convertURLToByteArray(url));

		// no descriptor of this process is left open on the file
		Path read = file.toPath().toRealPath();
		// Lists this process's open descriptors through /proc/self/fd, which exists on Linux; a
		// link to the file's real path would mean a read left its stream open.
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(descriptors.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(read);
				} catch (IOException e) {
					// A descriptor that closes while the list is being read cannot be resolved,
					// and counts as no match.
					return false;
				}
			}));
		}
	}

	@Test
	void readsThePasswordFromTheFileAConfigurationKeyNames() {
		assertEquals("filesecret", FileUtilites.getPasswordFromFile("test.passwordFile"));
		// For the key test.missing the result is an empty string, not an exception.
		assertEquals("", FileUtilites.getPasswordFromFile("test.missing"));
	}

	/**
	 * A subclass with one field, so equality and toString depend only on name.
	 */
	static class Person extends ValueObject {
		String name;

		Person(String name) {
			this.name = name;
		}
	}

	@Test
	void valueObjectsCompareByTheirFields() {
		assertEquals(new Person("ann"), new Person("ann"));
		assertEquals(new Person("ann").hashCode(), new Person("ann").hashCode());
		assertNotEquals(new Person("ann"), new Person("bob"));
		// toString lists each field as name=value.
		assertTrue(new Person("ann").toString().contains("name=ann"));
	}
}
