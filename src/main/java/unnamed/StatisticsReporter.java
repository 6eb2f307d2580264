/*
 * Static helpers that build small JSON objects for status and timing values and pass them to the
 * SdkRuntime event tracker's monitor call. Every helper goes through report, which returns quietly
 * when no runtime or no tracker is available. Elapsed times are measured as the current time minus
 * a caller-supplied start in epoch milliseconds.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsReporter {

    private static int currentStatus = 0;

    public static void init(Context context, ReaderDependency config) {
    }

    /**
     * Sends the event to the host's monitor: status (or categoryValue) as its parameters and
     * duration as its metric; a missing object goes out empty.
     */
    public static void report(String key, JSONObject status, JSONObject duration, JSONObject categoryValue) {
        SdkRuntime runtime = SdkRuntime.getInstance();
        if (runtime == null || runtime.getEventTracker() == null) {
            return;
        }
        // status wins over categoryValue. If both are given, categoryValue is dropped.
        JSONObject para = status != null ? status : (categoryValue != null ? categoryValue : new JSONObject());
        runtime.getEventTracker().monitor(key, para, duration != null ? duration : new JSONObject());
    }

    public static void setCurrentStatus(int status) {
        currentStatus = status;
    }

    public static void reportStatus(String key, int status) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            report(key, json, null, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportDuration(String key, long start) {
        try {
            long duration = System.currentTimeMillis() - start;
            // Durations of 100000 ms or more are dropped, and then nothing at all is reported.
            if (duration < 100000) {
                JSONObject json = new JSONObject();
                json.put("duration", duration);
                report(key, null, json, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void reportDurationSeconds(String key, long start) {
        try {
            long duration = System.currentTimeMillis() - start;
            JSONObject json = new JSONObject();
            // Integer division truncates: 1999 ms reports 1 second. There is no upper limit here.
            json.put("duration", duration / 1000);
            report(key, null, json, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportStatusAndDuration(String key, int status, long start) {
        try {
            long duration = System.currentTimeMillis() - start;
            JSONObject durationJson = new JSONObject();
            JSONObject categoryValueJson = new JSONObject();
            categoryValueJson.put("status", status);
            // Unlike reportDuration, the status is still sent when the time is 100000 ms or more;
            // only the duration object stays empty.
            if (duration < 100000) {
                durationJson.put("duration", duration);
            }
            report(key, categoryValueJson, durationJson, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
