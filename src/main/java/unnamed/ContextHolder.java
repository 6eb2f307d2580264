/*
 * Keeps one process-wide application Context, which init sets once and getContext reads;
 * getContext throws IllegalStateException until init has run.
 */
package unnamed;

import android.content.Context;

public class ContextHolder
{
    private volatile static Context appContext;
    
    private ContextHolder() {
    }
    
    public synchronized static void init(Context context) {
        if (ContextHolder.appContext == null) {
            // Only the first call stores anything, so later calls are ignored even with another
            // context. A null context throws NullPointerException here.
            ContextHolder.appContext = context.getApplicationContext();
        }
    }
    
    public static void checkInitialized() {
        if (ContextHolder.appContext == null) {
            synchronized (ContextHolder.class) {
                if (ContextHolder.appContext == null) {
                    throw new IllegalStateException("SettingsManager\u5c1a\u672a\u88ab\u914d\u7f6e");
                }
            }
        }
    }
    
    public static Context getContext() {
        checkInitialized();
        return ContextHolder.appContext;
    }
}
