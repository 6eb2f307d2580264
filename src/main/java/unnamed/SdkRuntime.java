/*
 * Holds the process-wide SDK runtime, a static instance whose factory methods build the logger,
 * network engine, device info, config, bridges and view host. Until install is called, getInstance
 * returns an un-initialised DefaultSdkRuntime whose component getters return null, and isInstalled
 * is false. install swaps in the given runtime and runs initialize. initialize creates every
 * component before initialising any, so every component exists by the time the first init call
 * runs.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SdkRuntime
{
    private static SdkRuntime instance;
    private static boolean initialized;
    private Monitor eventTracker;
    private HttpEngine httpEngine;
    private LogSink logger;
    private JsBridgeHandler eventReporter;
    private SdkConfig sdkConfig;
    private DeviceInfoProvider preferenceStore;
    public Context appContext;
    private AbstractStringCallback abInfoProvider;
    private HostBridge hostBridge;
    private HashMap<String, KeyValueEntry> debugItems;
    public ViewHost viewHost;
    private List<Object> retainedObjects;
    
    static {
        // The default exists from class load, so getInstance never returns null, but its
        // components stay null until initialize runs.
        SdkRuntime.instance = new DefaultSdkRuntime();
        SdkRuntime.initialized = false;
    }
    
    public SdkRuntime() {
        this.debugItems = new HashMap<String, KeyValueEntry>();
        this.retainedObjects = new ArrayList<Object>();
    }
    
    public void initialize(final Context appContext) {
        this.appContext = appContext;
        this.logger = this.createLogger();
        this.httpEngine = this.createHttpEngine();
        this.preferenceStore = this.createPreferenceStore();
        this.sdkConfig = this.createSdkConfig();
        this.eventReporter = this.createEventReporter();
        this.eventTracker = this.createEventTracker();
        this.hostBridge = this.createHostBridge();
        this.viewHost = this.createViewHost();
        this.abInfoProvider = this.createAbInfoProvider();
        // Only these four components get init with the context; the logger, config, host bridge,
        // view host and experiment provider are used as created. Each create method runs once per
        // initialize, so a repeated call replaces every component.
        this.httpEngine.init(appContext);
        this.preferenceStore.init(appContext);
        this.eventTracker.init(appContext);
        this.eventReporter.init(appContext);
    }
    
    protected HostBridge createHostBridge() {
        return new HostBridge();
    }
    
    public SdkConfig getSdkConfig() {
        return this.sdkConfig;
    }
    
    public DeviceInfoProvider getPreferenceStore() {
        return this.preferenceStore;
    }
    
    protected ViewHost createViewHost() {
        return new ViewHost() {
            @Override
            public void loadImage(final String url, final ImageView imageView) {
                super.loadImage(url, imageView);
            }
        };
    }
    
    public static void install(final SdkRuntime instance, final Context context) {
        (SdkRuntime.instance = instance).initialize(context);
        SdkRuntime.initialized = true;
    }
    
    public static boolean isInstalled() {
        return SdkRuntime.initialized;
    }
    
    public static SdkRuntime getInstance() {
        return SdkRuntime.instance;
    }
    
    protected abstract Monitor createEventTracker();
    
    protected abstract HttpEngine createHttpEngine();
    
    protected abstract LogSink createLogger();
    
    protected abstract JsBridgeHandler createEventReporter();
    
    protected abstract SdkConfig createSdkConfig();
    
    protected abstract AbstractStringCallback createAbInfoProvider();

    public abstract DeviceInfoProvider createPreferenceStore();
    
    public final Context getAppContext() {
        return this.appContext;
    }
    
    public final Monitor getEventTracker() {
        return this.eventTracker;
    }
    
    public final HttpEngine getHttpEngine() {
        return this.httpEngine;
    }
    
    public final LogSink getLogger() {
        return this.logger;
    }
    
    public final JsBridgeHandler getEventReporter() {
        return this.eventReporter;
    }
    
    public final AbstractStringCallback getAbInfoProvider() {
        return this.abInfoProvider;
    }
    
    public final HostBridge getHostBridge() {
        return this.hostBridge;
    }
    
    public KeyValueEntry getDebugItem(final String key) {
        // Returns null for a key that was never added.
        return this.debugItems.get(key);
    }
    
    public void addDebugItem(final KeyValueEntry item) {
        if (item != null) {
            // Entries are keyed by item.getKey(), so a second item with the same key replaces the
            // first; null items are ignored.
            this.debugItems.put(item.getKey(), item);
        }
    }
}
