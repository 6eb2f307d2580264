/*
 * Plugin attached to ReaderClient that handles PageViewUpdateArgs for page views.
 */
package unnamed;

import com.belnevio.reader.lib.model.PageViewUpdateArgs;

public interface PageViewUpdateListener extends ReaderClientAware {

    void onPageViewUpdate(PageViewUpdateArgs data);

}
