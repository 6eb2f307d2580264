/*
 * Hook for deciding, per value, whether dispatch to listeners goes ahead.
 */
package unnamed;

/**
 * Decides whether a value should be dispatched to listeners.
 */
public interface DispatchFilter<DATA> {
    boolean test(DATA data);
}
