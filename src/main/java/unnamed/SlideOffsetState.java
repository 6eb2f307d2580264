/*
 * Stores the first offset reported with offsetValid true in static fields for the whole process.
 * Invalid reports, and every call after the first capture, change nothing.
 */
package unnamed;

/**
 * 只记录第一次有效的 offset
 */
public class SlideOffsetState {

    private static float offset;
    private static boolean offsetValid;
    private static boolean captured;

    public static void recordOffsetOnce(int offset, boolean offsetValid) {
        if (!captured) {
            if (offsetValid) {
                SlideOffsetState.offsetValid = true;
                SlideOffsetState.offset = offset;
                captured = true;
            }
        }
    }

}
