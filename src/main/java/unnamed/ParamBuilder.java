/*
 * Declares one method that turns a ParamRequest into a string map.
 */
package unnamed;

import java.util.Map;

public interface ParamBuilder {
    Map<? extends String, ? extends String> buildParams(ParamRequest request);

}
