/*
 * Supplies raw content for given request arguments; JSON failures reach callers as JSONException.
 */
package unnamed;

import com.belnevio.reader.lib.model.DataProviderArgs;
import com.belnevio.reader.lib.model.DataRawResult;

import org.json.JSONException;

public interface DataProvider extends ReaderClientAware {
    DataRawResult provideData(DataProviderArgs data) throws JSONException;
}
