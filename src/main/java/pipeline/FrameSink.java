package pipeline;

/**
 * Takes frames of one size and layout, one session per stream.
 */
public interface FrameSink {
    FrameSinkSession open(Format format, ImageSource imageSource);
}
