package unnamed;

import android.arch.lifecycle.Observer;

/**
 * Observes the result LiveData of a data-layer request.
 */
public abstract class ResultObserver<T> implements Observer<T> {
}
