/*
 * A chapter, ad string and position; toString omits adm.
 */
package unnamed

/**
 * 广告数据
 */
open class SatiAd(val chapter: String, val adm: String, val adPos: Int) {
    override fun toString(): String {
        return "SatiAd(chapter='$chapter', adPos=$adPos)"
    }

}
