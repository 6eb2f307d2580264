/*
 * Declares the POST call that fetches A/B info, sending the filter keys as a JSON body.
 */
package unnamed

interface AbTestApi {
    @JsonBody
    @PostMethod("/api/novel/open/book/ab/info/v1")
    fun requestAbInfo(@BodyParam filterKeys: String = "", useFilter: Boolean = true): Call<AbTestResponse>
}
