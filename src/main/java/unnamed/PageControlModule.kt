/*
 * Declares the page-control calls that web content can invoke through the bridge, each mapped by
 * @BridgeMethod to a JavaScript method name, with subclasses supplying the behavior.
 */
package unnamed

import com.bytedance.sdk.bridge.BridgeContextParam
import com.bytedance.sdk.bridge.BridgeMethod
import com.bytedance.sdk.bridge.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext

import org.json.JSONObject

abstract class PageControlModule {
  /**
   * Every method here is marked public privilege except setTitle, which keeps the annotation's
   * default.
   */
  @BridgeMethod(
    value = "close",
    privilege = "public"
  )
  abstract fun close()

  @BridgeMethod(
    value = "setTitle"
  )
  /**
   * Receives the title value and, through "__all_params__", the whole parameter object.
   */
  abstract fun setTitle(
    @BridgeParam(value = "title") title: String?,
    @BridgeParam(value = "__all_params__") params: JSONObject?
  )

  @BridgeMethod(
    value = "setSwipeDisabled",
    privilege = "public"
  )
  abstract fun setSwipeDisabled()

  @BridgeMethod(
    value = "setSwipeEnabled",
    privilege = "public"
  )
  abstract fun setSwipeEnabled()

  @BridgeMethod(
    value = "onPageInvisible",
    privilege = "public"
  )
  abstract fun onPageInvisible(@BridgeContextParam context: IBridgeContext?)
  
  @BridgeMethod(
    value = "onPageVisible",
    privilege = "public"
  )
  abstract fun onPageVisible(@BridgeContextParam context: IBridgeContext?)
  
}
