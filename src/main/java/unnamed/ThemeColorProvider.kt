/*
 * Forwards to ThemeColors; the two-argument form uses the default alpha of 1 and returns the
 * palette color unchanged.
 */
package unnamed

/**
 * 主题色值提供类
 */

object ThemeColorProvider {
    fun getColor(theme:Int,colorType: Int):Int{
        return ThemeColors.getThemeColor(theme,colorType)
    }
    fun getColor(theme:Int,colorType: Int,alpha:Float):Int{
        return ThemeColors.getThemeColor(theme,colorType,alpha)
    }
}
