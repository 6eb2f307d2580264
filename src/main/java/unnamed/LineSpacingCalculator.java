package unnamed;

import com.belnevio.reader.lib.model.AbsLine;

import java.util.List;

/**
 * Computes line spacing from a character count, the lines and the viewport width.
 */
public interface LineSpacingCalculator {

    float calculateLineSpacing(int charCount, List<AbsLine> lines, int viewPortWidth);
}
