/*
 * Adapts a NetworkRequest to the Call<T> interface. enqueue installs a callback on the request,
 * then hands the request to the runtime's httpEngine. When the answer comes back, the callback
 * parses its data with Gson into the type argument of returnType and reports success or failure to
 * the caller's ResponseCallback. The canceled flag suppresses all delivery.
 */
package unnamed

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

/**
 * returnType is expected to be the parameterized return type of a service method, such as
 * Call<Foo>.
 */
class NovelCall<T>(
    private var request:NetworkRequest?,
            val returnType: Type,
    private var executed: Boolean,
    private var canceled: Boolean
)  : Call<T> {

    private val TAG = "NovelCall"

    override fun clone(): Call<T> {
        return super.clone() as Call<T>
    }

    fun setExecuted(executed: Boolean) {
        this.executed = executed
    }

    fun isCanceled(): Boolean {
        return canceled
    }

    /**
     * Each call replaces any callback already on the request. The method's own T shadows the
     * class's T. If the call is canceled, neither onResponse nor onFailure ever runs. A failed
     * response reaches onFailure with its data as the message, and a Gson result of null also
     * counts as a failure.
     */
    override fun <T> enqueue(callback: ResponseCallback<T>) {
        request?.callback = { it ->
            if (!isCanceled()) {
                setExecuted(true)
                if (it!!.succeed) {
                    try {
                        // A null code is recorded as -1.
                        val ssResponse = SsResponse<T>(
                            it.code ?: -1,
                            true,
                            GsonHolder.getGson().fromJson(it.data, getResponseType(returnType)),
                            it
                        )

                        if (ssResponse.body == null) {
                            callback.onFailure(this as Call<T>, Exception("body is null"))
                        } else {
                            callback.onResponse(this as Call<T>, ssResponse)
                        }
                    } catch (e: Throwable) {
                        SdkLogger.logDebug(TAG, "[enqueue] error " + e.message)
                        callback.onFailure(this as Call<T>, e)
                    }
                } else {
                    SdkLogger.logDebug("NovelSdk", "[enqueue] failed")
                    callback.onFailure(this as Call<T>, Exception(it.data))
                }
            }
        }
        request?.let {
            // If the runtime or its httpEngine is null, nothing is sent and the callback never
            // fires.
            SdkRuntime.getInstance()?.httpEngine?.execute(it)
        }


    }

    /**
     * Unwraps the first type argument, so Call<Foo> gives Foo. A raw, non-parameterized type
     * throws.
     */
    fun getResponseType(returnType: Type?): Type {
        if (returnType !is ParameterizedType) {
            throw IllegalArgumentException(
                "Call return type must be parameterized"
                        + " as Call<Foo> or Call<? extends Foo>"
            )
        }
        return getTypeArgument(0, returnType)
    }

    fun getTypeArgument(index: Int, type: ParameterizedType): Type {
        val argumentTypes = type.actualTypeArguments

        if (index < 0 || index >= argumentTypes.size) {
            throw java.lang.IllegalArgumentException(
                "Index $index not in range [0,${argumentTypes.size}) for $type"
            )
        }

        val argumentType = argumentTypes[index]
        // A wildcard is replaced by its first upper bound, so Call<? extends Foo> gives Foo, while
        // Call<? super Foo> gives Object.
        return if (argumentType is WildcardType) {
            argumentType.upperBounds[0]
        } else {
            argumentType
        }
    }
}
