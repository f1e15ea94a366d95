/*
 * Declares a single setup callback that receives a ContextHost to work from.
 */
package com.calroren.superpainter;

public interface Configurable {
	void configure(ContextHost host);
}
