/*
 * Receives a call's outcome: a typed SsResponse on success, or a Throwable on failure.
 */
package unnamed

interface ResponseCallback<T> {
    fun onResponse(call: Call<T>, response: SsResponse<T>)
    fun onFailure(call: Call<T>, t: Throwable)
}
