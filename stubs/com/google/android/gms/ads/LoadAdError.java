// Stand-in for Google Mobile Ads' LoadAdError: the only outcome of a load here.
package com.google.android.gms.ads;

public final class LoadAdError {
    /** The SDK's "no fill" code: the network had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError " + code + ": " + message;
    }
}
