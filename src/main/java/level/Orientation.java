/*
 * Five phone orientations; each code is the ordinal plus one.
 */
package level;

/** How the phone lies, in the order of the level's orientation codes 1 to 5. */
public enum Orientation {
    FLAT, TOP, RIGHT, BOTTOM, LEFT
}
