/*
 * Writes frames to a byte channel as a YUV4MPEG2 stream, and acts as both the sink and its own
 * session. open records the image source whose size goes into the stream header, so open must come
 * before the first writeFrame. Each frame is written as a FRAME line followed by its raw bytes.
 * finish does nothing.
 */
package yuv;

import pipeline.Format;
import pipeline.FrameSink;
import pipeline.FrameSinkSession;
import pipeline.ImageSource;

import image.Frame;
import app.effect.Dimensions;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public class YuvFrameWriter implements FrameSink, FrameSinkSession {

    public static final byte[] FRAME_HEADER = "FRAME\n".getBytes();

    private ImageSource source;

    private boolean headerWritten;

    private WritableByteChannel channel;

    public YuvFrameWriter(WritableByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void finish() {
    }

    @Override
    public void writeFrame(Frame frame) throws IOException {
        // The stream header is written once, right before the first frame.
        if (!headerWritten) {
            writeStreamHeader();
            headerWritten = true;
        }
        channel.write(ByteBuffer.wrap(FRAME_HEADER));
        // A duplicate is written, so the channel consumes the copy's position rather than moving
        // frame.data's own.
        channel.write(frame.data.duplicate());
    }

    @Override
    public FrameSinkSession open(Format format, ImageSource imageSource) {
        source = imageSource;
        return this;
    }

    protected void writeStreamHeader() throws IOException {
        Dimensions size = source.getSize();
        // The header fixes 25 frames per second, progressive scan and 4:2:0 chroma; only width and
        // height come from the source.
        byte[] header = String.format("YUV4MPEG2 W%d H%d F25:1 Ip A0:0 C420jpeg XYSCSS=420JPEG\n",
                size.getWidth(), size.getHeight()).getBytes();
        channel.write(ByteBuffer.wrap(header));
    }

}
