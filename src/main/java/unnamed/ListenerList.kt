package unnamed

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listener list that may be changed while it is being iterated.
 */
class ListenerList<T> : CopyOnWriteArrayList<T>()
