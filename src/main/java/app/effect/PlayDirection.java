/*
 * Playback direction choices, each with an integer value and a display label.
 */
package app.effect;

import androidx.annotation.NonNull;

import kotlin.NoWhenBranchMatchedException;

public enum PlayDirection {

    FORWARD(0),
    BACKWARD(1),
    BOOMERANG(2),
    /**
     * Shares value 2 with BOOMERANG, so getValue cannot tell them apart; both also get the same
     * label and both count as boomerang.
     */
    BOOMERANG_RESERVED(2);

    private final int value;

    PlayDirection(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    @NonNull
    public final String getLabel() {
        String label;

        switch (this) {
            case FORWARD -> label = "Forwards";
            case BACKWARD -> label = "Reversed";
            case BOOMERANG, BOOMERANG_RESERVED -> label = "Back and Forth";
            // Not reached, since every constant has a case above.
            default -> throw new NoWhenBranchMatchedException();
        }

        return label;
    }

    public final boolean isBoomerang() {
        boolean result;
        switch (this) {
            case BOOMERANG, BOOMERANG_RESERVED -> result = true;
            case FORWARD, BACKWARD -> result = false;
            default -> throw new NoWhenBranchMatchedException();
        }

        return result;
    }

}
