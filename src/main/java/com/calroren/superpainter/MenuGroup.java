/*
 * Holds a title and a raw list of items as public mutable fields.
 */
package com.calroren.superpainter;

import java.util.List;

public final class MenuGroup {
	public String title;
	public List items;
}
