package unnamed;

/**
 * Holds the change types shared by event handlers and page containers.
 */
public interface ReaderEvents {


    /**
     * 常用的视图互动类型
     */
    enum ChangeType {
        /**
         * Passed to onTaskStart, handleChange and startRepaging as the reason.
         */
        TYPE_CHAPTER_CHANGE, //章节变化
        TYPE_PAGE_CHANGE, //页面变化
        TYPE_TEXT_SIZE_CHANGE, //字号变化
        TYPE_PAGE_TURN_MODE_CHANGE, //翻页模式变化
        TYPE_LINE_SPACING_MODE_CHANGE, //行间距变化
        TYPE_FONT_STYLE_CHANGE, //字体类型变化
    }

}
