/*
 * Supplies the fallback components that SdkRuntime installs as its static default. The logger
 * forwards to android.util.Log, while the tracker, network, bridge, device-info and experiment
 * objects do nothing or return empty or null results. SdkRuntime.initialize calls each create
 * method once, then calls init on some of the results; these anonymous classes do not override
 * init.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSdkRuntime extends SdkRuntime
{
    @Override
    protected Monitor createEventTracker() {
        // Tracking events are accepted and dropped.
        return new Monitor() {
            @Override
            public void init(final Context context) {
            }
            
            @Override
            public void monitor(final String event, final JSONObject para, final JSONObject metric) {
            }
        };
    }
    
    @Override
    protected LogSink createLogger() {
        // Only debug, info and warn levels exist, and each passes tag and message straight to the
        // matching Log call.
        return new LogSink() {
            @Override
            public void logDebug(final String tag, final String msg) {
                Log.d(tag, msg);
            }
            
            @Override
            public void logInfo(final String tag, final String msg) {
                Log.i(tag, msg);
            }
            
            @Override
            public void logWarn(final String tag, final String msg) {
                Log.w(tag, msg);
            }
        };
    }
    
    @Override
    protected SdkConfig createSdkConfig() {
        // The configuration comes only from these fixed constructor arguments, and getInfo adds
        // nothing beyond the superclass.
        return new SdkConfig("", "", "", 1, "", "", false, false, "", "", "", "", "", "", "3.0.0") {
            @Override
            public JSONObject getInfo() {
                return super.getInfo();
            }
        };
    }
    
    @Override
    protected HttpEngine createHttpEngine() {
        return new HttpEngine() {
            @Override
            public String getHost() {
                return "";
            }
            
            @Override
            public ServiceLocator createService(final String baseUrl) {
                // Both network methods return null, so callers of this engine get no service and
                // no response object.
                return null;
            }
            
            @Override
            public NetworkResponse execute(final NetworkRequest networkRequest) {
                return null;
            }
        };
    }
    
    @Override
    protected JsBridgeHandler createEventReporter() {
        return new JsBridgeHandler() {
            @Override
            public void onMessage(final String action, final JSONObject params) {
            }
        };
    }
    
    @Override
    public DeviceInfoProvider createPreferenceStore() {
        return new DeviceInfoProvider() {
            @Override
            public String getUserId() {
                return "";
            }

            @Override
            public boolean isLoggedIn() {
                // Reports a logged-out user with empty identifiers.
                return false;
            }

            @Override
            public String getOpenUdid() {
                return "";
            }

            @Override
            public String getDeviceId() {
                return "";
            }
        };
    }

    @Override
    protected AbstractStringCallback createAbInfoProvider() {
        return new AbstractStringCallback() {
            @Override
            public void invokeWithDefault(final kotlin.jvm.functions.Function1<? super String, kotlin.Unit> callback) {
            }
        };
    }
}
