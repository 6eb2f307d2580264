/*
 * A selection handle tied to a line of text. It stores an anchor line, the line it currently sits
 * on, an offset within the paragraph, and the position and height used to draw it. The drawing
 * methods paint a circle knob above or below a vertical line of the pointer's height, and they
 * draw nothing when the page is null or its line list lacks the current line. The paragraph index
 * comes from the anchor line, not the current line.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.belnevio.reader.lib.model.BaseMarkingLine;
import com.belnevio.reader.lib.model.PageData;

public class MarkingPointer {

    private BaseMarkingLine currentLine;
    private BaseMarkingLine anchorLine;
    private int offsetInPara;
    private float height;
    private float x, y;
    private int strokeWidth;
    private int radius;
    private MarkingHelper.SelectionColors colorSource;

    public MarkingPointer(Context context, MarkingHelper.SelectionColors color, BaseMarkingLine anchorLine, int offsetInPara, float x, float y, float height) {
        this.colorSource = color;
        this.anchorLine = anchorLine;
        // Both lines start equal; setAnchorLine sets both together, while setCurrentLine moves
        // only the current one.
        this.currentLine = anchorLine;
        this.offsetInPara = offsetInPara;
        this.x = x;
        this.y = y;
        this.height = height;
        this.strokeWidth = WindowUtils.dpToPx(context, 1.0F);
        // The stroke width is converted from 1 dp, but the knob radius is a fixed 11 px.
        this.radius = 11;
    }

    public int getRadius() {
        return radius;
    }

    public void setAnchorLine(BaseMarkingLine anchorLine) {
        this.anchorLine = anchorLine;
        this.currentLine = anchorLine;
    }

    public void setCurrentLine(BaseMarkingLine currentLine) {
        this.currentLine = currentLine;
    }

    public BaseMarkingLine getCurrentLine() {
        return currentLine;
    }

    public BaseMarkingLine getAnchorLine() {
        return anchorLine;
    }


    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public int getParagraphIndex() {
        // Throws NullPointerException if the anchor line is null; toString calls this too.
        return anchorLine.getParagraphIndex();
    }

    public void setOffsetInPara(int offsetInPara) {
        this.offsetInPara = offsetInPara;
    }

    public int getOffsetInPara() {
        return offsetInPara;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getHeight() {
        return height;
    }

    public void drawPointer(PageData pageData, Canvas canvas, Paint paint, boolean top) {
        if (pageData == null) {
            return;
        }
        if (!pageData.getLineList().contains(currentLine)) {
            return;
        }
        paint.setColor(getColor());
        // With top set, the knob centre sits one radius above y, otherwise one radius below y +
        // height. Example: y=100, height=40, radius=11 gives 89 or 151.
        float circleY = top ? y - radius : y + height + radius;
        canvas.drawCircle(x, circleY, radius, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(x, y, x, y + height, paint);
    }

    public void drawPointerWithOffset(PageData pageData, Canvas canvas, Paint paint, boolean top, int height) {
        if (pageData == null) {
            return;
        }
        if (!pageData.getLineList().contains(currentLine)) {
            return;
        }
        // The int parameter shadows the height field: it is a vertical shift added to y, while
        // this.height stays the length of the drawn line. Example: y=100 with shift 20 draws from
        // 120 to 120 + this.height.
        float targetY = this.y + height;
        paint.setColor(getColor());
        float circleY = top ? targetY - radius : this.height + targetY + radius;
        canvas.drawCircle(x, circleY, radius, paint);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(x, targetY, x, targetY + this.height, paint);
    }

    private int getColor() {
        // With no color source, a fixed literal color is used.
        return colorSource != null ? colorSource.getHandleColor() : Color.parseColor("#FA6725");
    }

    @Override
    public String toString() {
        return "MarkingPointer{" +
                "x=" + x +
                ", y=" + y +
                ", paraIndex=" + getParagraphIndex() +
                ", offsetInPara=" + offsetInPara +
                '}';
    }
}
