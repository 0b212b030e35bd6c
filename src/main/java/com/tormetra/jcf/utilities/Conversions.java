package com.tormetra.jcf.utilities;

/**
 * Converts configuration text to numbers.
 */
public class Conversions {

	private Conversions() {
	}

	/**
	 * @param value text to convert
	 * @return the value as an int, 0 if null or not parsable.
	 */
	public static int convertToInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @param value text to convert
	 * @return the value as a double, 0.0 if null or not parsable.
	 */
	public static double convertToDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0.0;
		}
	}
}
