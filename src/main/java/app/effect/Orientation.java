/*
 * Two layout directions, vertical and horizontal, with no extra data.
 */
package app.effect;

public enum Orientation {

    VERTICAL,
    HORIZONTAL;

}
