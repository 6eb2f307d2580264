/*
 * Holds a single global switch, fixed at true.
 */
package unnamed;

public final class SdkFlags {
    public static final Boolean enabled = true;
}
