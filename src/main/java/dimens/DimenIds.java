/*
 * Holds one integer dimension resource id as a compile-time constant.
 */
package dimens;

public abstract class DimenIds {

    public static final int marginSmall = 2131296443;

}
