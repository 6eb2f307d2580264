/*
 * Observable that keeps listeners in a Vector without duplicates and delivers each dispatched
 * value to every listener, either directly on the calling thread or posted to a Handler. An
 * optional DispatchFilter drops a value before any delivery. The boolean constructor chooses
 * between a main-looper Handler and direct calls, and the filter-only constructor always calls
 * listeners directly.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

public class ObserverDispatcher<DATA> implements Observable<DATA> {
    private final Vector<Listener<DATA>> listeners = new Vector<>();
    private final Handler handler;
    private final DispatchFilter<DATA> filter;

    public ObserverDispatcher(Handler handler, DispatchFilter<DATA> filter) {
        this.handler = handler;
        this.filter = filter;
    }

    public ObserverDispatcher(boolean mainLooper) {
        this(mainLooper ? new Handler(Looper.getMainLooper()) : null, null);
    }

    public ObserverDispatcher(DispatchFilter<DATA> filter) {
        this(null, filter);
    }

    @Override
    public synchronized void addListener(final Listener<DATA> listener) {
        if (listener == null) return;
        // Equality decides duplicates, so adding the same listener twice keeps one entry and it is
        // called once per dispatch.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(Listener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    @Override
    public synchronized void dispatch(final DATA data) {
        // A value the filter rejects reaches no listener, even when there are listeners.
        if (filter != null && !filter.test(data)) {
            return;
        }
        final Listener[] array = listeners.toArray(new Listener[0]);
        if (array.length == 0) {
            return;
        }
        // With a handler, each listener gets its own posted Runnable and runs after dispatch has
        // returned. Without a handler, listeners run while this object's lock is held.
        final Handler target = handler;
        for (final Listener listener : array) {
            if (target == null) {
                listener.onEvent(data);
            } else {
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEvent(data);
                    }
                });
            }
        }
    }

    @Override
    public void release() {
        listeners.clear();
    }
}
