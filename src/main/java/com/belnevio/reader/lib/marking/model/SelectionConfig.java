package com.belnevio.reader.lib.marking.model;

/**
 * 划线配置：由业务侧按长按的字返回，没有业务回调时使用默认配置。
 */
public class SelectionConfig {
    /**
     * Hides the selection handles; the highlight is still drawn.
     */
    public boolean isDisablePointer;
    /**
     * Lets a handle be grabbed and dragged once the selection exists.
     */
    public boolean isEnableDragging;
    /**
     * 0 or any other value selects the whole paragraph, 1 the pressed line only, 2 the
     * targetTextBlock.
     */
    public int markingTextType;
    /**
     * The block selected when markingTextType is 2; its end offset is the last selected character.
     */
    public TargetTextBlock targetTextBlock;
}
