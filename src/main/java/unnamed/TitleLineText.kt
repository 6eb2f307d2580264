package unnamed

import android.graphics.Paint
import com.belnevio.reader.lib.model.LineText

/**
 * Draws title text (textType 1) with fake bold; other lines keep the default paint.
 */
class TitleLineText : LineText() {
    override fun configPaint(paint: Paint?, args: ReaderViewHost?) {
        super.configPaint(paint, args)
        if (this.textType == 1) {
            if (paint != null) {
                paint.isFakeBoldText = true
            }
        }
    }

    companion object {
        /**
         * Shared by every title line: the reader view sets the top margin when it opens a book; the bottom one stays -1.
         */
        var topMargin = -1
        var bottomMargin = -1
    }
}
