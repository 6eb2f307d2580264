/*
 * Callback that AbsPageContainer.notifyFrameReset invokes with FrameResetArgs.
 */
package unnamed;

import com.belnevio.reader.lib.model.FrameResetArgs;

public interface FrameResetListener {
    void onFrameReset(FrameResetArgs data);
}
