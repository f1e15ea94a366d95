/*
 * Wraps one immutable string value.
 */
package com.calroren.superpainter;

public final class Token {
	public final String value;

	public Token(String value) {
		this.value = value;
	}
}
