package pipeline;

/**
 * Pixel layout of the frames a FrameSink takes.
 */
public enum Format {
    /** Planar Y, then U and V at half width and height */
    YUV420
}
