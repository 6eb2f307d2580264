/*
 * Holds a fixed 5×5 palette indexed by theme and color type and returns its entries, optionally
 * with scaled alpha. Also offers a helper that tints a drawable with a color.
 */
package unnamed

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.support.v4.graphics.ColorUtils

object ThemeColors {
    // 行：主题 1..5；列：颜色类型 1..5
    private val palette = arrayOf(
        arrayOf(
            Color.parseColor("#ff222222"), Color.parseColor("#ffF85959"), Color.parseColor("#ffF9F9F9"), Color.parseColor("#ffFEFEFE"), Color.parseColor("#1F000000")
        ),
        arrayOf(
            Color.parseColor("#ff3B3221"), Color.parseColor("#ffC5881E"), Color.parseColor("#ffF5EFDA"), Color.parseColor("#ffF8F3E1"), Color.parseColor("#29CC8114")
        ),
        arrayOf(
            Color.parseColor("#ff313726"), Color.parseColor("#ff599616"), Color.parseColor("#ffDBEACA"), Color.parseColor("#ffE0EFD1"), Color.parseColor("#2965992E")
        ),
        arrayOf(
            Color.parseColor("#ff252E35"), Color.parseColor("#ff3b82cf"), Color.parseColor("#ffD3DFED"), Color.parseColor("#ffD6E2EF"), Color.parseColor("#293D85CC")
        ),
        arrayOf(
            Color.parseColor("#99FFFFFF"), Color.parseColor("#ffC15A5A"), Color.parseColor("#ff151619"), Color.parseColor("#ff191A1D"), Color.parseColor("#29FFFFFF")
        )
    )


    fun getThemeColor(theme: Int, colorType: Int, alpha: Float = 1f): Int {
        // Values below 1 are raised to 1, so theme 0 or -3 reads theme 1. Values above 5 are not
        // clamped and return 0, which is fully transparent.
        val themeFix = if (theme < 1) 1 else theme
        val colorFix = if (colorType < 1) 1 else colorType
        if (1 > themeFix || 5 < themeFix) {
            return 0
        }
        if (1 > colorFix || 5 < colorFix) {
            return 0
        }

        if (alpha == 1f) {
            return palette[themeFix - 1][colorFix - 1]
        } else {
            // Scales the entry's own alpha rather than replacing it: an entry with alpha 255 at
            // alpha 0.40 gets 102, since toInt truncates.
            return ColorUtils.setAlphaComponent(palette[themeFix - 1][colorFix - 1], (Color.alpha(palette[themeFix - 1][colorFix - 1]) * alpha).toInt())
        }
    }

    fun applyColorFilter(color: Int?, drawable: Drawable?) {
        if (color != null && drawable != null) {
            // SRC_IN keeps the drawable's shape and fills its pixels with the color; a null color
            // or drawable leaves it unchanged.
            drawable.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

}
