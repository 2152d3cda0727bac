// Stand-in for the WebRTC library's org.webrtc.VideoFrame (the served WebRTC package needs native code).
package org.webrtc;

/** One video frame: a buffer with its size, a rotation and a timestamp. */
public class VideoFrame {

    /** Pixel buffer of a frame; the stand-in only carries its size. */
    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    /** A buffer that holds no pixels, only the frame size. */
    public static class SizeBuffer implements Buffer {
        private final int width;
        private final int height;

        public SizeBuffer(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }
}
