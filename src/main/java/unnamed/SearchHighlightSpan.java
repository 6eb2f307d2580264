/*
 * Search highlight span that paints only a background: it reports white as its text color, but
 * updateDrawState leaves the paint untouched, so the text keeps its own color. The background
 * comes from the given selection colors, or from a fixed orange at 16% alpha when none are given.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;

import com.belnevio.reader.lib.marking.model.AbsSpan;

/**
 * 高亮Span，背景色优先取自传入的配置，否则使用默认的半透明橙色
 */
public class SearchHighlightSpan extends AbsSpan {
    private Context context;
    private MarkingHelper.SelectionColors highlight;
    public SearchHighlightSpan(Context context, MarkingHelper.SelectionColors highlight) {
        this.context = context;
        this.highlight = highlight;
    }

    @Override
    public void onPressStart() {

    }

    @Override
    public void onPressEnd() {

    }

    @Override
    public int getColor() {
        return Color.WHITE;
    }

    @Override
    public int getBackgroundColor() {
        return highlight != null ? highlight.getHighlightColor() : WindowUtils.applyAlpha(Color.parseColor("#FA6725"), 0.16f);
    }

    @Override
    public void updateDrawState(TextPaint ds) {

    }
}
