/*
 * A mutable battery level whose copy gives callers an independent instance.
 */
package unnamed

class BatteryInfo {
    var value: Float = 0f

    fun copy(): BatteryInfo {
        val info = BatteryInfo()
        info.value = value
        return info
    }
}
