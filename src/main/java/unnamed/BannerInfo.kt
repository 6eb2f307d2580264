/*
 * Holds a banner's image URL and jump schema.
 */
package unnamed

class BannerInfo(img: String, schema: String) {
    private val imageUrl: String = img
    private val jumpSchema: String = schema
}
