package unnamed;

/**
 * 适用于ClickableSpan的可点击状态接口
 */
public interface ClickableState {
    /**
     * 用户按下动作，该方法一般用来显示按压的效果
     */
    void onPressStart();

    /**
     * 用户手指抬起动作，该方法一般用来取消按压效果
     */
    void onPressEnd();

    /**
     * 获取文字颜色
     */
    int getColor();

    /**
     * 获取背景颜色
     */
    int getBackgroundColor();
}
