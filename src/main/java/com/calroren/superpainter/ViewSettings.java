/*
 * Static helpers in three groups. Directional focus geometry over Rects tests candidates, beam
 * overlap and distances. Drawing preferences are read and written in the default
 * SharedPreferences, mostly under keys built as "st_" + type + a field suffix. Drawables are
 * loaded through the AppCompat vector path first. Small Kotlin interop helpers and a growth rule
 * for sizes sit alongside. The static fields are shared by all callers: maxSize scales the default
 * sizes, and enabled switches the vector path off for good.
 */
package com.calroren.superpainter;

import androidx.preference.PreferenceManager;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ViewSettings {

	/**
	 * Volatile, so a switch-off on one thread is seen by the others; this class only ever sets it
	 * to false.
	 */
	public static volatile boolean enabled = true;
	/**
	 * Default sizes derive from it: 800 / 60 = 13 for marker and mask, while 800 / 240 = 3 is
	 * raised to the floor of 4 for brush.
	 */
	public static int maxSize = 800;

	/**
	 * Tells whether the candidate lies toward the direction from the source. For FOCUS_LEFT, the
	 * candidate's left edge must be left of the source's left edge, and its right edge must end
	 * before the source's right edge or at or before its left edge. For example, source 100..200
	 * and candidate 0..150: 200 > 150 and 100 > 0, so it counts.
	 */
	public static boolean isCandidate(int direction, Rect source,
			Rect candidate) {
		switch (direction) {
		case View.FOCUS_LEFT:
			return (source.right > candidate.right || source.left >= candidate.right)
					&& source.left > candidate.left;
		case View.FOCUS_RIGHT:
			return (source.left < candidate.left || source.right <= candidate.left)
					&& source.right < candidate.right;
		case View.FOCUS_UP:
			return (source.bottom > candidate.bottom || source.top >= candidate.bottom)
					&& source.top > candidate.top;
		case View.FOCUS_DOWN:
			return (source.top < candidate.top || source.bottom <= candidate.top)
					&& source.bottom < candidate.bottom;
		}
		throw new IllegalArgumentException(
				"direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
	}

	/**
	 * The beam is the source's band across the direction of travel. For left/right, rect overlaps
	 * when its vertical span meets the source's, and touching edges count.
	 */
	public static boolean beamsOverlap(int direction, Rect source, Rect rect) {
		switch (direction) {
		case View.FOCUS_LEFT:
		case View.FOCUS_RIGHT:
			return rect.bottom >= source.top && rect.top <= source.bottom;
		case View.FOCUS_UP:
		case View.FOCUS_DOWN:
			return rect.right >= source.left && rect.left <= source.right;
		}
		throw new IllegalArgumentException(
				"direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
	}

	/**
	 * Gap from the source's leading edge to the destination's near edge, clamped to 0 on overlap.
	 * Moving left from source.left 100, a destination whose right edge is 40 gives 60, and one
	 * whose right edge is 120 gives 0.
	 */
	public static int distanceInDirection(int direction, Rect source,
			Rect destination) {
		switch (direction) {
		case View.FOCUS_LEFT:
			return Math.max(0, source.left - destination.right);
		case View.FOCUS_RIGHT:
			return Math.max(0, destination.left - source.right);
		case View.FOCUS_UP:
			return Math.max(0, source.top - destination.bottom);
		case View.FOCUS_DOWN:
			return Math.max(0, destination.top - source.bottom);
		}
		throw new IllegalArgumentException(
				"direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
	}

	// True when rect1 lies in the source's beam and rect2 does not, and rect2
	// is not clearly closer along the direction.
	public static boolean beamBeats(int direction, Rect source, Rect rect1,
			Rect rect2) {
		boolean rect1InBeam = beamsOverlap(direction, source, rect1);
		boolean rect2InBeam = beamsOverlap(direction, source, rect2);
		// If both rects or neither are in the beam, or only rect2 is, beam position cannot favour
		// rect1.
		if (rect2InBeam || !rect1InBeam) {
			return false;
		}
		switch (direction) {
		case View.FOCUS_LEFT:
			// rect2 reaches past the source's leading edge, so it is not wholly in the direction
			// and rect1 wins outright; the other three cases mirror this.
			if (source.left < rect2.right) {
				return true;
			}
			break;
		case View.FOCUS_UP:
			if (source.top < rect2.bottom) {
				return true;
			}
			break;
		case View.FOCUS_RIGHT:
			if (source.right > rect2.left) {
				return true;
			}
			break;
		case View.FOCUS_DOWN:
			if (source.bottom > rect2.top) {
				return true;
			}
			break;
		default:
			throw new IllegalArgumentException(
					"direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
		}
		// Horizontally, an in-beam rect1 beats an off-beam rect2 even when rect2 lies wholly in
		// the direction.
		if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
			return true;
		}
		// Vertically, rect1 wins only if its gap is smaller than the distance to rect2's far edge,
		// at least 1. Moving up with source.top 500, rect1.bottom 400 (gap 100) and rect2.top 300
		// (far distance 200): 100 < 200, so true.
		int farEdgeDistance = direction == View.FOCUS_UP
				? source.top - rect2.top
				: rect2.bottom - source.bottom;
		return distanceInDirection(direction, source, rect1) < Math.max(1,
				farEdgeDistance);
	}

	/**
	 * Offset between centres across the direction of travel, using integer halves. For left/right,
	 * a source with top 0 and height 100 (centre 50) and a rect with top 80 and height 40 (centre
	 * 100) give 50.
	 */
	public static int centerDistance(int direction, Rect source, Rect rect) {
		int i;
		int j;
		switch (direction) {
		case View.FOCUS_LEFT:
		case View.FOCUS_RIGHT:
			i = source.top + source.height() / 2;
			j = rect.top + rect.height() / 2;
			break;
		case View.FOCUS_UP:
		case View.FOCUS_DOWN:
			i = source.left + source.width() / 2;
			j = rect.left + rect.width() / 2;
			break;
		default:
			throw new IllegalArgumentException(
					"direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
		}
		return Math.abs(i - j);
	}

	/**
	 * A stored "st_<type>_size" wins. -1 stands for absent, so a stored -1 also falls back to the
	 * defaults, and an unknown type gets the marker/mask default.
	 */
	public static int getPreferredSize(Activity activity, String type) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		int result = sharedPref.getInt("st_" + type + "_size", -1);
		if (result != -1) {
			return result;
		}
		switch (type) {
		case "marker":
			return Math.max(maxSize / 60, 4);
		case "mask":
			return Math.max(maxSize / 60, 4);
		case "brush":
			return Math.max(maxSize / 240, 4);
		}
		return Math.max(maxSize / 60, 4);
	}

	public static int getPreferredColor(Activity activity, String type) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		int result = sharedPref.getInt("st_" + type + "_color", -1);
		// Opaque white is -1 too, so a stored colour is told by its key.
		if (sharedPref.contains("st_" + type + "_color")) {
			return result;
		}
		// With no stored key, each known type has its own default colour and any other type falls
		// back to red.
		switch (type) {
		case "marker":
			return Color.YELLOW;
		case "mask":
			return 0x7FFF0000;
		case "brush":
			return Color.BLUE;
		}
		return Color.RED;
	}

	/**
	 * -1 stands for unset and gives a strength of 1.
	 */
	public static int getPreferredStrength(Activity activity, String type) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		int result = sharedPref.getInt("st_" + type + "_strength", -1);
		if (result != -1) {
			return result;
		}
		return 1;
	}

	/**
	 * Reads a string key outside the "st_" scheme, defaulting to "brush".
	 */
	public static String getPenBrushType(Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString("sp_brushtype", "brush");
	}

	/**
	 * Retouch and normal pens use separate keys, with defaults 11 and 1, matched against
	 * PenType.code. A code that no PenType has yields PenType.NO.
	 */
	public static PenType getPenType(Activity am, boolean retouch) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(am);
		if (retouch) {
			int code = sharedPref.getInt("st_retouch", 11);
			for (PenType penType : PenType.values()) {
				if (penType.code == code) {
					return penType;
				}
			}
		} else {
			int code = sharedPref.getInt("st_pen", 1);
			for (PenType penType : PenType.values()) {
				if (penType.code == code) {
					return penType;
				}
			}
		}
		return PenType.NO;
	}

	public static boolean isBoldText(Context context) {
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPreferences.getBoolean("st_text_bold", false);
	}

	public static boolean isItalicText(Context context) {
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPreferences.getBoolean("st_text_italic", false);
	}

	public static int getTextColor(Context context) {
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPreferences.getInt("st_text_color", Color.BLACK);
	}

	/** whether a new text takes the pen's colour */
	public static boolean getText_color(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("text_color", true);
	}

	/** whether a new text takes half the pen's size */
	public static boolean getText_fontsize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("text_fontsize", false);
	}

	public static boolean isZoomerEnabled(Context context) {
		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return defaultPreferences.getBoolean("zoomer", true);
	}

	/**
	 * Writes the same key that getPreferredColor checks with contains().
	 */
	public static void saveColor(int color, Activity activity, String key) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("st_" + key + "_color", color);
		editor.apply();
	}

	/**
	 * A size of -1 saved here reads back as absent in getPreferredSize.
	 */
	public static void saveSize(int size, Activity activity, String key) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("st_" + key + "_size", size);
		editor.apply();
	}

	/**
	 * Stores the enum's code, so getPenType can map it back; the retouch flag picks the key.
	 */
	public static void savePenType(Activity activity, PenType type, boolean retouch) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(retouch ? "st_retouch" : "st_pen", type.code);
		editor.apply();
	}

	/**
	 * Stores LEFT, CENTER and RIGHT as 0, 1 and 2; the variable starts at CENTER's code.
	 */
	public static void saveTextAlign(Activity activity, Paint.Align align) {
		int alignInt = 1;
		switch (align) {
		case LEFT:
			alignInt = 0;
			break;
		case CENTER:
			alignInt = 1;
			break;
		case RIGHT:
			alignInt = 2;
			break;
		}
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("st_text_align", alignInt);
		editor.apply();
	}

	/**
	 * Tries the vector path while enabled. A resource that is not found, or a path that is
	 * switched off, falls through to ResourcesCompat at the end.
	 */
	public static Drawable loadDrawable(Context context, Context resolveContext, int id,
			Resources.Theme theme) {
		try {
			if (enabled) {
				return loadVectorDrawable(resolveContext, id, theme);
			}
		} catch (NoClassDefFoundError e) {
			// A missing class switches the vector path off for every later call, in all threads.
			enabled = false;
		} catch (IllegalStateException e) {
			// The error is rethrown for a drawable from this app's own package; for another
			// package's drawable, ContextCompat loads it instead.
			if (context.getPackageName().equals(resolveContext.getPackageName())) {
				throw e;
			} else {
				return ContextCompat.getDrawable(resolveContext, id);
			}
		} catch(Resources.NotFoundException e) {
		}
		Resources.Theme th = theme;
		// Without a given theme, the resolve context's own theme is used.
		if (th == null)
			th = resolveContext.getTheme();
		Resources resources = resolveContext.getResources();
		return ResourcesCompat.getDrawable(resources, id, th);
	}

	/**
	 * With a theme, wraps the context in a ContextThemeWrapper configured from the theme's
	 * resources, so the drawable resolves against that theme.
	 */
	public static Drawable loadVectorDrawable(Context resolveContext, int id, Resources.Theme theme) {
		if (theme != null) {
			ContextThemeWrapper wrapper = new ContextThemeWrapper(resolveContext, theme);
			wrapper.applyOverrideConfiguration(theme.getResources()
					.getConfiguration());
			return AppCompatResources.getDrawable(wrapper, id);
		} else {
			return AppCompatResources.getDrawable(resolveContext, id);
		}
	}

	/**
	 * Copies the first entry of an insertion-ordered map into an immutable one-entry map; an empty
	 * map makes next() throw NoSuchElementException.
	 */
	public static final Map singletonFirst(LinkedHashMap map) {
		Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
		Map singleton = Collections.singletonMap(entry.getKey(), entry.getValue());
		Intrinsics.checkNotNullExpressionValue(singleton, "with(entries.iterator().\u2026ingletonMap(key, value) }");
		return singleton;
	}

	/**
	 * Null, and any function not known to have another arity, passes. A FunctionBase whose arity
	 * is not 2, or a Function0 or Function1, gets a ClassCastException. The exception is passed to
	 * PaintUtilsKt.trimStackTrace with this class's name before it is thrown.
	 */
	public static void checkFunction2Type(Function function) {
		if (function != null) {
			ClassCastException castException = null;
			if (function instanceof FunctionBase) {
				if (((FunctionBase) function).getArity() != 2) {
					castException = new ClassCastException(function.getClass()
							.getName() + " cannot be cast to kotlin.jvm.functions.Function2");
				}
			} else if (function instanceof Function0 || function instanceof Function1) {
					castException = new ClassCastException(function.getClass()
							.getName() + " cannot be cast to kotlin.jvm.functions.Function2");
			}
			if (castException != null) {
				PaintUtilsKt.trimStackTrace(ViewSettings.class.getName(), castException);
				throw castException;
			}
		}
	}

	/**
	 * Growth step for a size. Negatives stay as they are, 0 to 2 go up by one, and larger values
	 * become size / 0.75 + 1, truncated: 3 gives 5 and 12 gives 17. From 2^30 on it caps at
	 * Integer.MAX_VALUE, because the scaled value would exceed the int range.
	 */
	public static int nextSize(int size) {
		if (size < 0)
			return size;
		else if (size < 3)
			return size + 1;
		else if (size < (1 << 30))
			return (int)(size / 0.75f + 1);
		else
			return Integer.MAX_VALUE;
	}
}
