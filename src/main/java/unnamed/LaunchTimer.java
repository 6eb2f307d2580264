package unnamed;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchTimer {
    /**
     * The last step taken so far (0 to 3). Each method runs at most once, and only while no step
     * from its own on has happened.
     */
    private int stage = 0;
    private int state = 0;
    private long startTime;
    private long catalogCost;

    /**
     * 标记开始
     */
    public void start() {
        if (stage > 0) {
            return;
        }
        state = 1;
        stage++;
        startTime = SystemClock.elapsedRealtime();
    }

    /**
     * 记录拉取目录的耗时
     */
    public void recordCatalogCost() {
        if (stage > 1) {
            return;
        }
        stage = 2;
        // For example, start at 1000 ms and catalog ready at 1300 ms gives catalog_cost 300.
        catalogCost = SystemClock.elapsedRealtime() - startTime;
    }

    /**
     * 上报启动阅读器的消耗
     *
     * @param code 错误码
     * @param msg  错误消息
     */
    public void reportLaunch(int code, String msg) {
        if (stage > 2) {
            return;
        }
        state = 3;
        stage = 3;
        // If recordCatalogCost never ran, catalog_cost is reported as 0.
        long totalCost = SystemClock.elapsedRealtime() - startTime;
        JSONObject cost = new JSONObject();
        JSONObject para = new JSONObject();
        try {
            cost.put("catalog_cost", catalogCost);
            cost.put("launch_cost", totalCost);
            para.put("code", code);
            EventReporter.INSTANCE.reportEvent("novel_sdk_reader_launch", para, cost);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前状态
     * @return 0:无操作 1: 初始化阅读器 3:阅读器初始化完成
     */
    public int getState() {
        return state;
    }
}
