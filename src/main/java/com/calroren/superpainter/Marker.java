/*
 * Declares an empty interface with no members to implement.
 */
package com.calroren.superpainter;

public interface Marker {
}
