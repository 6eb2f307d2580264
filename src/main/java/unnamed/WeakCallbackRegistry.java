/*
 * Finds callbacks that stay reachable after they should be gone. register wraps each callback in a
 * weak reference tied to the shared queue, one per key, a repeated key replacing the earlier
 * entry. checkLeaks hands a copy of the entries and the queue to a MonitorThread and then resets
 * both, so the next register starts a new queue. The thread forces collection, removes every entry
 * the queue delivered, calls onLeak on each callback still reachable and reports the outcome.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 通过弱引用及GC的回收来判断callback是否有内存泄露
 */
public class WeakCallbackRegistry {
    private static volatile WeakCallbackRegistry instance;
    private ReferenceQueue<LeakCallback> queue = new ReferenceQueue<>();
    private HashMap<String, WeakCallbackRef> callbacks = new HashMap<>();

    private WeakCallbackRegistry() {

    }

    /**
     * Double-checked locking on a volatile field creates the single instance once across threads.
     */
    public static WeakCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (WeakCallbackRegistry.class) {
                if (instance == null) {
                    instance = new WeakCallbackRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册观察者
     *
     * @param callback  观察者
     * @param key       观察者标识
     */
    public synchronized void register(LeakCallback callback, String key) {
        // queue is null only after checkLeaks handed it off; a new one keeps later references away
        // from the running thread.
        if (queue == null) {
            queue = new ReferenceQueue<>();
            callbacks.clear();
        }
        WeakCallbackRef ref = new WeakCallbackRef(key, callback, queue);
        callbacks.put(key, ref);
    }

    /**
     * 观察是否有未被回收的观察者
     */
    public synchronized void checkLeaks() {
        Runtime.getRuntime().gc();
        if (callbacks.size() == 0) {
            return;
        }
        // The thread copies the map in its constructor, so clearing it here leaves that check
        // intact.
        new MonitorThread(callbacks, queue).start();
        callbacks.clear();
        queue = null;
    }

    public interface LeakCallback {
        void onLeak();
    }

    static class WeakCallbackRef extends WeakReference<LeakCallback> {
        private String key = "";

        public WeakCallbackRef(String key, LeakCallback referent, ReferenceQueue<LeakCallback> q) {
            super(referent, q);
            this.key = key;
        }
    }

    static class MonitorThread extends Thread {

        private HashMap<String, WeakCallbackRef> callbacks = new HashMap<>();
        private ReferenceQueue<LeakCallback> queue;

        public MonitorThread(HashMap<String, WeakCallbackRef> callbacks, ReferenceQueue<LeakCallback> queue) {
            super("novel_memory_MonitorThread");
            this.callbacks.putAll(callbacks);
            this.queue = queue;
        }

        @Override
        public void run() {
            super.run();
            SdkLogger.INSTANCE.logWarning("NovelSdk.MemoryMonitor", "start run");
            // A collection, a five-second sleep and finalization give cleared references time to
            // reach the queue before it is drained.
            Runtime.getRuntime().gc();
            try {
                sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            System.runFinalization();
            boolean hasLeak = false;
            WeakCallbackRef ref;
            // 移除queue中已被收集的ref
            do {
                ref = (WeakCallbackRef) queue.poll();
                if (ref != null) {
                    callbacks.remove(ref.key);
                }
            } while (ref != null);

            // 检查未被收集的引用
            Iterator<String> iterator = callbacks.keySet().iterator();
            WeakCallbackRef callbackRef;
            while (iterator.hasNext()) {
                String key = iterator.next();
                callbackRef = callbacks.get(key);
                // An entry counts as a leak only if its callback is still reachable; an exception
                // from onLeak is logged, does not stop the loop and leaves hasLeak unchanged.
                if (callbackRef != null && callbackRef.get() != null) {
                    SdkLogger.INSTANCE.logDebug("NovelSdk.MemoryMonitor", "leak memory:"+key);
                    try {
                        callbackRef.get().onLeak();
                        hasLeak = true;
                    } catch (Exception e) {
                        SdkLogger.INSTANCE.logDebug("NovelSdk.MemoryMonitor", "call on leak eror:"+e);
                    }
                }
            }
            callbacks.clear();
            SdkLogger.INSTANCE.logWarning("NovelSdk.MemoryMonitor", "end run");
            JSONObject para = new JSONObject();
            // The code sent is 0 when a leak was found and 1 when none was.
            EventReporter.INSTANCE.reportCode("novel_sdk_memory_leak", hasLeak ? 0 : 1, para);
        }
    }
}
