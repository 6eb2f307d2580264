/*
 * Turns LineParserArgs over an AbsRawData subtype into a LineParserResult; attached to
 * ReaderClient.
 */
package unnamed;

import com.belnevio.reader.lib.model.AbsRawData;
import com.belnevio.reader.lib.model.LineParserArgs;
import com.belnevio.reader.lib.model.LineParserResult;

public interface LineParser<T extends AbsRawData> extends ReaderClientAware {
    LineParserResult parseLine(LineParserArgs<T> data);
}
