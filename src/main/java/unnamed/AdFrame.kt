/*
 * A line type that AdPageFilter looks for, with a single binding method.
 */
package unnamed

/**
 * The page line that shows a native ad: a wrapper (NovelAdData) hands its rendered view to it through bindAd.
 */
interface AdFrame {
    fun bindAd()
}
