/*
 * Small replacement of ZBar's Symbol (net.sourceforge.zbar), for this build: one decoded code.
 */
package net.sourceforge.zbar;

public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	/** The code's text. */
	public String getData() {
		return data;
	}
}
