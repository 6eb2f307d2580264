package unnamed;

import com.bykv.vk.openvk.TTVfNative;

/**
 * Declares no members of its own. It only gives the listener type a base class.
 */
public abstract class RewardVideoAdapter implements TTVfNative.RdVideoVfListener {
}
