package filter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * A black vignette of the given strength: 0 leaves the picture as it is, 2 darkens from 0.3 to
 * 0.75 of the way out from the centre (GPUImage's defaults).
 */
public class VignetteFilter extends GPUImageVignetteFilter {
    public VignetteFilter(float strength) {
        super(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 1f - 0.35f * strength, 1.45f - 0.35f * strength);
    }
}
