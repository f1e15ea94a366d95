/*
 * Holds a label, an enabled flag and an index as plain mutable fields.
 */
package com.calroren.superpainter;

public final class ToolOption {
	public String label;
	public boolean enabled;
	public int index;
}
