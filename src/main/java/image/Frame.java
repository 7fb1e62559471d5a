package image;

import java.nio.ByteBuffer;

/**
 * One frame's pixel bytes.
 */
public class Frame {
    public final ByteBuffer data;

    public Frame(ByteBuffer data) {
        this.data = data;
    }
}
