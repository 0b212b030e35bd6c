/*
 * Tests BasicEdits' static checks on form input. Alphanumeric, numeric and letter checks each take
 * a required flag and a length; there are also required-field, exact-length, words and date
 * checks. The cases show how null and empty input are treated: both are accepted when the field is
 * optional and refused when it is required.
 */
package com.tormetra.jcf.utilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BasicEditsTest {

	@Test
	void alphaNumeric() {
		assertTrue(BasicEdits.isAlphaNumeric("abc123", true, 6));
		assertTrue(BasicEdits.isAlphaNumeric("Z9", false, 0));
		assertFalse(BasicEdits.isAlphaNumeric("abc-1", false, 0));
		// Three characters against a length of 4 fail the check.
		assertFalse(BasicEdits.isAlphaNumeric("abc", true, 4));
		assertFalse(BasicEdits.isAlphaNumeric(null, false, 0));
	}

	@Test
	void numericAndLettersCheckRequiredFieldsToo() {
		assertTrue(BasicEdits.isNumeric("123", true, 3));
		assertTrue(BasicEdits.isNumeric("42", false, 0));
		assertFalse(BasicEdits.isNumeric("12", true, 3));
		assertFalse(BasicEdits.isNumeric("12a", false, 0));
		// The minus sign is not a digit, so a negative number is refused.
		assertFalse(BasicEdits.isNumeric("-5", false, 0));

		assertTrue(BasicEdits.isLetters("abc", true, 3));
		assertTrue(BasicEdits.isLetters("Word", false, 0));
		assertFalse(BasicEdits.isLetters("ab", true, 3));
		assertFalse(BasicEdits.isLetters("ab1", false, 0));

		// a missing optional value is accepted, a missing or empty required one is not
		assertTrue(BasicEdits.isNumeric(null, false, 0));
		assertTrue(BasicEdits.isLetters(null, false, 0));
		assertFalse(BasicEdits.isNumeric(null, true, 0));
		assertFalse(BasicEdits.isLetters(null, true, 0));
		assertFalse(BasicEdits.isNumeric("", true, 0));
		assertFalse(BasicEdits.isLetters("", true, 0));
		assertFalse(BasicEdits.isAlphaNumeric("", true, 0));
	}

	@Test
	void requiredLengthAndWords() {
		assertTrue(BasicEdits.isRequiredField("x"));
		assertFalse(BasicEdits.isRequiredField(""));
		assertFalse(BasicEdits.isRequiredField(null));
		assertTrue(BasicEdits.isRightLength("abcd", 4));
		assertFalse(BasicEdits.isRightLength("abc", 4));
		// null with a length of 0 passes.
		assertTrue(BasicEdits.isRightLength(null, 0));

		// Letters separated by a space count as words; a digit inside a word does not.
		assertTrue(BasicEdits.isWords("two words", true));
		assertFalse(BasicEdits.isWords("", true));
		assertFalse(BasicEdits.isWords("w0rd", false));
	}

	@Test
	void dates() {
		// 2024 and 2000 are leap years (2000 because it divides by 400), while 2023 and 1900 are
		// not, so only the first two accept February 29.
		assertTrue(BasicEdits.isDate("02/29/2024", true));
		assertTrue(BasicEdits.isDate("02/29/2000", true));
		assertFalse(BasicEdits.isDate("02/29/2023", true));
		assertFalse(BasicEdits.isDate("02/29/1900", true));
		// April has 30 days.
		assertFalse(BasicEdits.isDate("04/31/2024", true));
		// The month comes first, and 13 is no month.
		assertFalse(BasicEdits.isDate("13/01/2024", true));
		// Only slashes are accepted as separators.
		assertFalse(BasicEdits.isDate("02-28-2024", true));
		assertTrue(BasicEdits.isDate("", false));
		assertFalse(BasicEdits.isDate("", true));
		assertTrue(BasicEdits.isDate(null, false));
	}
}
