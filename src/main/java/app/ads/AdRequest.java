/*
 * Ad request that passes all its targeting values to BaseAdRequest and also keeps the ew argument
 * in a field of its own.
 */
package app.ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.ew;

public class AdRequest extends BaseAdRequest {

    /**
     * Set once from ewOptions in the constructor. It may be null, since the constructor does not
     * check it.
     */
    private final ew options;

    public AdRequest(Context context, String adUnitId, Bundle extras, Bundle adapterOptions,
                      boolean isMuted, Location location, int gender, int theme,
                      String contentUrl, String testDeviceId, ew ewOptions) {
        super(context, adUnitId, extras, adapterOptions, isMuted, location, gender, theme, contentUrl,
                testDeviceId);

        options = ewOptions;
    }
}
