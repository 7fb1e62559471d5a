/*
 * Holds four integer style resource id constants, named for app themes.
 */
package resources;

public abstract class ResourceIds {

    public static final int themeMain = 2131951621;
    public static final int themeDialog = 2131952166;
    public static final int themeLight = 2131952178;
    public static final int themeDark = 2131952179;

}
