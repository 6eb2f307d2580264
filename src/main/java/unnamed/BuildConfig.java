package unnamed;

/**
 * Build switches. NOVEL_DEBUG_MODE sends the debug headers (DebugManager items) with requests.
 */
public final class BuildConfig {
    public static final boolean NOVEL_DEBUG_MODE = false;
}
