/*
 * Host a reader runs in: canvas, text paint, parent FrameLayout and the ReaderClient.
 */
package unnamed;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.widget.FrameLayout;

/**
 * desc: Reader运行视图绑定接口
 */
public interface ReaderViewHost {
    /**
     * 绘图层
     */
    Canvas getCanvas();

    /**
     * 画笔
     */
    TextPaint getPaint();

    /**
     * 主视图
     */
    FrameLayout getParent();

    ReaderClient getReaderClient();
}
