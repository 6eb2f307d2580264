/*
 * Hook that receives InterceptArgs and is attached to ReaderClient like the other parts.
 */
package unnamed;

import com.belnevio.reader.lib.model.InterceptArgs;

public interface Interceptor extends ReaderClientAware {
    void intercept(InterceptArgs data);
}
