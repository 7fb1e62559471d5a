package app.effect;

import android.graphics.Bitmap;

/**
 * The filters the editor offers, in the filter list's order. Clip keeps the chosen one by name.
 * Each filter has a label, an access level (free, or unlocked by following, by a review or by
 * the pro upgrade), whether its strength can be set, a thumbnail once rendered, and whether it is
 * the chosen one (one at a time).
 */
public enum FilterEffect {
    ORIGINAL("Original", FilterAccessLevel.FREE, false),
    BT1, BT2, BT3, BT4, BT5, BT6,
    HW1, HW2, HW3, HW4, HW5, HW6,
    VN1(FilterAccessLevel.FOLLOW), VN2(FilterAccessLevel.FOLLOW), VN3(FilterAccessLevel.FOLLOW),
    VN4(FilterAccessLevel.FOLLOW), VN5(FilterAccessLevel.FOLLOW), VN6(FilterAccessLevel.FOLLOW),
    CT1(FilterAccessLevel.REVIEW), CT2(FilterAccessLevel.REVIEW), CT3(FilterAccessLevel.REVIEW),
    CT4(FilterAccessLevel.REVIEW), CT5(FilterAccessLevel.REVIEW), CT6(FilterAccessLevel.REVIEW),
    AR1(FilterAccessLevel.PRO), AR2(FilterAccessLevel.PRO), AR3(FilterAccessLevel.PRO),
    AR4(FilterAccessLevel.PRO), AR5(FilterAccessLevel.PRO), AR6(FilterAccessLevel.PRO),
    SN1(FilterAccessLevel.PRO), SN2(FilterAccessLevel.PRO), SN3(FilterAccessLevel.PRO),
    SN4(FilterAccessLevel.PRO), SN5(FilterAccessLevel.PRO), SN6(FilterAccessLevel.PRO);

    /** What unlocks a filter; also what the user has unlocked so far. */
    public enum FilterAccessLevel {
        FREE, FOLLOW, REVIEW, PRO
    }

    private final String label;
    private final FilterAccessLevel accessLevel;
    private final boolean adjustable;
    private Bitmap thumbnail;
    private boolean selected;
    private boolean instagramInstalled;

    FilterEffect() {
        this(FilterAccessLevel.FREE);
    }

    FilterEffect(FilterAccessLevel accessLevel) {
        this(null, accessLevel, true);
    }

    FilterEffect(String label, FilterAccessLevel accessLevel, boolean adjustable) {
        this.label = label == null ? name() : label;
        this.accessLevel = accessLevel;
        this.adjustable = adjustable;
    }

    public String getLabel() {
        return label;
    }

    /** Whether the filter's strength can be set (the alpha bar); the export blends by it. */
    public boolean getAdjustable() {
        return adjustable;
    }

    public boolean hasIntensity() {
        return adjustable;
    }

    public boolean requiresFollow() {
        return accessLevel == FilterAccessLevel.FOLLOW;
    }

    public boolean requiresReview() {
        return accessLevel == FilterAccessLevel.REVIEW;
    }

    /** Available with the pro upgrade. */
    public boolean isAvailable() {
        return accessLevel == FilterAccessLevel.PRO;
    }

    /** A follow filter shows the Instagram mark while the Instagram app is there. */
    public boolean isInstagram() {
        return instagramInstalled && requiresFollow();
    }

    public void setInstagramInstalled(boolean installed) {
        this.instagramInstalled = installed;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isSelected() {
        return selected;
    }

    /** The chosen filter is shown highlighted in the list. */
    public boolean isHighlighted() {
        return selected;
    }

    /** Makes this the chosen filter; the one chosen before is no longer. */
    public void select() {
        for (FilterEffect effect : values()) {
            effect.selected = effect == this;
        }
    }

    /** A new editing session starts with this filter chosen. */
    public void prepare() {
        select();
    }
}
