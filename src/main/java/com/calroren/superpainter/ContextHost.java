/*
 * Declares one accessor through which an object exposes its Android Context.
 */
package com.calroren.superpainter;

import android.content.Context;

public interface ContextHost {
	Context getContext();
}
