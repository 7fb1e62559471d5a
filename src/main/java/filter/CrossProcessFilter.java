package filter;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * The cross-processed film look: steeper red and green curves, a flattened blue one with lifted
 * shadows.
 */
public class CrossProcessFilter extends GPUImageToneCurveFilter {
    public CrossProcessFilter() {
        setRedControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(0.25f, 0.15f), new PointF(0.5f, 0.5f), new PointF(0.75f, 0.85f), new PointF(1f, 1f)});
        setGreenControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(0.25f, 0.2f), new PointF(0.5f, 0.5f), new PointF(0.75f, 0.8f), new PointF(1f, 1f)});
        setBlueControlPoints(new PointF[]{new PointF(0f, 0.12f), new PointF(1f, 0.88f)});
    }
}
