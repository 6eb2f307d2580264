package unnamed

import com.belnevio.reader.lib.model.AbsLine
import com.belnevio.reader.lib.model.LineText

/**
 * Line parser for title lines (textType 1), which get reduced and custom margins.
 */
class TitleMarginLayout : TextLineParser() {
    override fun newLine(): LineText {
        return TitleLineText()
    }

    override fun onLineCreated(lineText: LineText?) {
        super.onLineCreated(lineText)
        if (lineText != null && lineText.textType == 1) {
            // Title lines get a third of the usual vertical margin for their text size, e.g. 30
            // becomes 10.
            lineText.setVerticalMargin(this.getVerticalMargin(lineText.textSize + 0.0f)/3)
        }

    }

    override fun addBottomMargin(lineList: List<AbsLine>?, config: ReaderConfig?) {
        super.addBottomMargin(lineList, config)
        if (lineList != null) {
            val size = lineList.size
            if (size > 0) {
                val lastLine = lineList[size - 1]
                val header = lineList[0]
                // Only the first and last lines are adjusted, and only when they are titles. The top
                // margin is set by the reader view; the bottom one stays -1.
                if (header is LineText && header.textType == 1) {
                    header.marginTop = TitleLineText.topMargin.toFloat()
                }

                if (lastLine is LineText) {
                    if (lastLine.textType == 1) {
                        lastLine.marginBottom = TitleLineText.bottomMargin.toFloat()
                    }
                }
            }
        }

    }
}
