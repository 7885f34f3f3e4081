/*
 * Picks a video level from a codec's capabilities by finding the largest probe size that reaches
 * 30 fps.
 */
package app.device3;

import android.media.MediaCodecInfo;

public abstract class VideoLevelProbe {
    // width, height and the level returned at 30 fps (one more at 60 fps)
    public static final int[][] PROBE_SIZES = {new int[]{7680, 4320, 4}, new int[]{3840, 2160, 2}, new int[]{1920, 1080, 0}};

    /**
     * Tries 8K, then 4K, then 1080p, and accepts either orientation. The first size reaching 30
     * fps decides the level, and a size below 30 fps falls through to the next one. For example,
     * 4K at 60 fps returns 3, and 1080p at 30 fps returns 0, the same as no match. Each size tried
     * is appended to sb, along with any error from that size.
     */
    public static int probeVideoLevel(MediaCodecInfo.VideoCapabilities videoCapabilities, StringBuilder sb) {
        for (int i = 0; i < 3; i++) {
            int[] size = PROBE_SIZES[i];
            int width = size[0];
            int height = size[1];
            try {
                if (videoCapabilities.isSizeSupported(width, height) || videoCapabilities.isSizeSupported(height, width)) {
                    // When only the portrait form is supported, the frame-rate query swaps width
                    // and height to match it.
                    boolean rotated = !videoCapabilities.isSizeSupported(width, height);
                    int frameRate = ((Double) videoCapabilities.getSupportedFrameRatesFor(rotated ? height : width, rotated ? width : height).getUpper()).intValue();
                    sb.append(" ").append(width).append("/").append(height).append("=").append(frameRate);
                    if (frameRate >= 60) {
                        return size[2] + 1;
                    }
                    if (frameRate >= 30) {
                        return size[2];
                    }
                }
            } catch (Exception e) {
                sb.append(", error=").append(e.getMessage());
            }
        }
        return 0;
    }
}
