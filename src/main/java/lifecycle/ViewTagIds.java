/*
 * Holds one integer id used as a view tag key.
 */
package lifecycle;

public abstract class ViewTagIds {

    public static final int viewTagKey = 2131296886;

}
