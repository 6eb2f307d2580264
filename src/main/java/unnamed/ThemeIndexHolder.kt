/*
 * Shared theme number that FeedHeaderLine reads when coloring; it starts at 1.
 */
package unnamed

object ThemeIndexHolder {

    // 当前主题序号（1..5）
    var currentTheme: Int = 1

}
