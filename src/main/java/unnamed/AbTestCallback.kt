/*
 * Turns every network outcome into a successful AbTestResponse on the Single, so the emitter never
 * gets an error and failures show up only as negative codes.
 */
package unnamed

import io.reactivex.SingleEmitter

class AbTestCallback(private val observer: SingleEmitter<in AbTestResponse>) : ResponseCallback<AbTestResponse> {

    override fun onResponse(call: Call<AbTestResponse>, t: SsResponse<AbTestResponse>) {
        // A missing body is reported as code -3 instead of being passed on as null.
        if (t.body == null) {
            val response = AbTestResponse()
            response.code = -3
            response.message = "http rsp body is null"
            observer.onSuccess(response)
            return
        }
        observer.onSuccess(t.body)
    }

    /**
     * Failures become code -2 with the exception text; a null message becomes the string "null"
     * through toString.
     */
    override fun onFailure(call: Call<AbTestResponse>, e: Throwable) {
        val response = AbTestResponse()
        response.code = -2
        response.message = e.message.toString()
        observer.onSuccess(response)
    }
}
