package unnamed;

import com.belnevio.reader.lib.model.AbsLine;

import java.util.List;

/**
 * Computes extra spacing for a page from its index, its lines so far and the height still free on it.
 */
public interface LineSpacingCalculator {

    float calculateLineSpacing(int pageIndex, List<AbsLine> lines, int availableHeight);
}
