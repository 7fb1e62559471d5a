package app.effect;

/**
 * The filters the editor offers, in the filter list's order. Clip keeps the chosen one by name.
 */
public enum FilterEffect {
    ORIGINAL,
    BT1, BT2, BT3, BT4, BT5, BT6,
    HW1, HW2, HW3, HW4, HW5, HW6,
    VN1, VN2, VN3, VN4, VN5, VN6,
    CT1, CT2, CT3, CT4, CT5, CT6,
    AR1, AR2, AR3, AR4, AR5, AR6,
    SN1, SN2, SN3, SN4, SN5, SN6;

    /** Every filter but ORIGINAL has a strength; an export blends the original back in by 1 - strength. */
    public boolean hasIntensity() {
        return this != ORIGINAL;
    }
}
