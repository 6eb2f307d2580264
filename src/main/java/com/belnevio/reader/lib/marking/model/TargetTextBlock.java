/*
 * Holds a text range addressed by a paragraph id and a character offset at each end, tagged with a
 * text type. Both set overloads overwrite the fields in place, so one instance can be reused. The
 * four-argument set keeps textType, while the copy overload takes every field, textType included,
 * from the other block.
 */
package com.belnevio.reader.lib.marking.model;

/**
 * 需要选中部分的文字构成的类。
 */
public class TargetTextBlock {
    public int textType; // 类型
    public int startParaId; // 起始段落
    public int startOffsetInPara; // 起始段落的偏移
    public int endParaId; //终点段落
    public int endOffsetInPara; // 终点段落的偏移

    /**
     * Leaves all four positions at zero until set is called.
     */
    public TargetTextBlock(int textType) {
        this.textType = textType;
    }

    public TargetTextBlock(int textType, int startParaId, int startOffsetInPara, int endParaId, int endOffsetInPara) {
        this.textType = textType;
        this.startParaId = startParaId;
        this.startOffsetInPara = startOffsetInPara;
        this.endParaId = endParaId;
        this.endOffsetInPara = endOffsetInPara;
    }

    public void set(int startParaId, int startOffsetInPara, int endParaId, int endOffsetInPara) {
        this.startParaId = startParaId;
        this.startOffsetInPara = startOffsetInPara;
        this.endParaId = endParaId;
        this.endOffsetInPara = endOffsetInPara;
    }

    public void set(TargetTextBlock other) {
        textType = other.textType;
        startParaId = other.startParaId;
        startOffsetInPara = other.startOffsetInPara;
        endParaId = other.endParaId;
        endOffsetInPara = other.endOffsetInPara;
    }

    @Override
    public String toString() {
        // textType is left out of the string.
        return "TargetTextBlock{" +
                "startParaId=" + startParaId +
                ", startOffsetInPara=" + startOffsetInPara +
                ", endParaId=" + endParaId +
                ", endOffsetInPara=" + endOffsetInPara +
                '}';
    }
}
