/*
 * Holds tab settings for a page: a name series string, a total width and a flag for showing the
 * client name. The full constructor sets each value through its setter, and the flag is also
 * reachable as a public field.
 */
package com.tormetra.jcf.data;

/**
 * This class provides tabbing options for a page.
 */
public class TabOrder {
	/**
	 * The no-argument constructor leaves these defaults in place.
	 */
	private String fieldNameSeries = "";
	private int fieldTotalWidth = 0;

	/**
	 * Whether the client name is shown in fields.
	 */
	public boolean showClientName;

	public TabOrder() {
	}

	public TabOrder(int totalWidth, String nameSeries, boolean showClientName) {
		setNameSeries(nameSeries);
		setTotalWidth(totalWidth);
		setShowClientName(showClientName);
	}

	public String getNameSeries() {
		return fieldNameSeries;
	}

	public boolean getShowClientName() {
		return showClientName;
	}

	public int getTotalWidth() {
		return fieldTotalWidth;
	}

	public void setNameSeries(String nameSeries) {
		fieldNameSeries = nameSeries;
	}

	public void setShowClientName(boolean newValue) {
		showClientName = newValue;
	}

	public void setTotalWidth(int totalWidth) {
		this.fieldTotalWidth = totalWidth;
	}
}
