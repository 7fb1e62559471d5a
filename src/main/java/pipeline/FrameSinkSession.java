/*
 * Receives frames one at a time, then is finished once.
 */
package pipeline;

import java.io.IOException;

import image.Frame;

public interface FrameSinkSession {
    void writeFrame(Frame frame) throws IOException;

    void finish();
}
