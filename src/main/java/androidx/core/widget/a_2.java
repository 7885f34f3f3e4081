package androidx.core.widget;

/**
 * The ramp of an auto-scroll: it speeds up over a ms after start time e, and after stop time g
 * (-1 while running) eases out over i ms from stop value h. f is the time of the last delta, d the
 * target vertical speed in pixels per ms.
 */
public class a_2 {
    public int a = 500;
    public float d;
    public long e = Long.MIN_VALUE;
    public long f;
    public long g = -1L;
    public float h;
    public int i;

    /** The ramp value at time now, from 0 to 1. */
    public float a(long now) {
        if (now < e) {
            return 0.0F;
        }
        if (g < 0L || now < g) {
            return 0.5F * clamp((now - e) / (float) a);
        }
        return (1.0F - h) + h * clamp((now - g) / (float) i);
    }

    /** The sign of the target vertical speed: -1 up, 1 down, 0 none. */
    public int b() {
        return d > 0.0F ? 1 : d < 0.0F ? -1 : 0;
    }

    private static float clamp(float value) {
        return value < 0.0F ? 0.0F : Math.min(value, 1.0F);
    }
}
