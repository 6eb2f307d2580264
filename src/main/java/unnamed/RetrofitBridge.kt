/*
 * Serves service interfaces through a dynamic proxy that turns each method call into a NovelCall
 * without sending anything. invoke reads two kinds of method annotation: GetMethod or PostMethod
 * supply the verb and path, and FormUrlEncoded or JsonBody choose the body type. It also reads the
 * parameter annotations to sort the arguments into headers, form fields, query parameters and a
 * JSON body. Entries from the host's dialogHelper extraHeaders are appended as query parameters.
 * The resulting NetworkRequest has no callback yet; NovelCall.enqueue supplies one and starts the
 * transfer.
 */
package unnamed

import android.text.TextUtils
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

class RetrofitBridge(private var baseUrl: String = "") : InvocationHandler, ServiceLocator {
    override fun <T> getService(service: Class<T>): T {
        return Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service), this) as T
    }

    /**
     * Returns null for any method that lacks a GetMethod or PostMethod annotation.
     */
    override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? {

        val requestLine = parseRequestLine(method)
        val param = parseParameterAnnotations(method)

        requestLine?.let {
            var httpMethod = it.first
            var url = it.second
            // A single leading "/" is removed from the path and no separator is added, so a base
            // of "api/" and a path of "/list" give "api/list".
            if (!TextUtils.isEmpty(baseUrl)) {
                url =  baseUrl + if (url.startsWith("/")) url.replaceFirst("/", "") else url
            }

            val headerMap = hashMapOf<String, String>()
            val formFields = arrayListOf<Pair<String, String>>()
            val queryParams = arrayListOf<Pair<String, String>>()
            var bodyJson = ""

            // Kinds come from parseParameterAnnotations: 1 is a header, 2 a form field, 3 a query
            // parameter, 4 the body, and -1 entries are ignored. Values are taken with toString().
            // A repeated header name keeps the last value, and the last body argument wins.
            param.forEach {
                when (it.first) {
                    1 -> headerMap[it.third] = args!![it.second].toString()
                    2 -> formFields.add(Pair(it.third, args!![it.second].toString()))
                    3 -> queryParams.add(Pair(it.third, args!![it.second].toString()))
                    4 -> bodyJson = args!![it.second].toString()
                }
            }
            addQueryParams(queryParams)
            // "?" is always appended, so a call with no query parameters ends in "?".
            var urlAddress = url + "?" + NetRequestHelper.buildQueryString(queryParams)
            var urlBodyType = resolveBodyType(method)

            // A form body is sent as "a=1&b=2", the format NetRequestHelper splits for non-JSON
            // POSTs. A JSON body is the raw argument string, or "" when no parameter carries
            // BodyParam. GET requests never use para.
            var para: String? = if (urlBodyType == 1) NetRequestHelper.buildQueryString(formFields) else
                bodyJson

            var mediaType  = if (urlBodyType == 1) "application/x-www-form-urlencoded" else "application/json"

            // The callback slot starts as null; NovelCall.enqueue fills it before the request
            // reaches the http engine.
            return NovelCall<Any>(
                NetworkRequest(urlAddress, httpMethod, para, mediaType, headerMap, null, null),
                method.genericReturnType,
                true,
                false
            ) // 此处返回Call<Any>
        }
        return null
    }

    /**
     * Mutates the given list in place. Nothing is added when the host application, its
     * dialogHelper or its extraHeaders is null.
     */
    fun addQueryParams(queryMap: ArrayList<Pair<String, String>>){
        var dialogHelper = HostApplication.findInstance()?.dialogHelper
        dialogHelper?.extraHeaders?.let {
            it.entries.forEach {
                queryMap.add(Pair(it.key, it.value))
            }
        }
    }

    private val TAG = "DemoRetrofitBridge"


    companion object {
        /**
         * The first GetMethod or PostMethod annotation in declaration order wins. The verb is
         * returned in lowercase.
         */
        fun parseRequestLine(method: Method?): Pair<String, String>? {
            method?.let {
                for (annotation in it.annotations) {
                    when (annotation) {
                        is PostMethod -> return Pair("post", annotation.value)
                        is GetMethod -> return Pair("get", annotation.value)
                    }
                }
            }
            return null
        }

        /**
         * FormUrlEncoded gives 1 and JsonBody gives 2. With neither annotation present, the body
         * type defaults to form (1).
         */
        fun resolveBodyType(method: Method?): Int {
            method?.let {
                for (annotation in it.annotations) {
                    when (annotation) {
                        is FormUrlEncoded -> return 1
                        is JsonBody -> return 2
                    }
                }
            }
            return 1
        }

        /**
         * Each Triple holds the kind, the parameter index and the annotation value. Every
         * annotation on every parameter adds one entry, so an unrecognized annotation adds -1, and
         * a parameter with two annotations produces two entries.
         */
        fun parseParameterAnnotations(method: Method): ArrayList<Triple<Int, Int, String>> {
            val result = arrayListOf<Triple<Int, Int, String>>()
            // 将方法的参数上的注解以2维数组的形式保存
            val annotations = method.parameterAnnotations
            for (i in annotations.indices) {
                val parameters = annotations[i]
                for (annotation in parameters) {
                    when (annotation) {
                        is HeaderParam -> {
                            result.add(Triple(1, i, annotation.value)) // 表示Header
                        }
                        is FieldParam -> {
                            result.add(Triple(2, i, annotation.value)) // 表示表单参数
                        }
                        is QueryParam -> {
                            result.add(Triple(3, i, annotation.value)) // 表示地址参数
                        }
                        is BodyParam -> {
                            result.add(Triple(4, i, "")) // 表示body
                        }
                        else -> {
                            result.add(Triple(-1, i, ""))
                        }
                    }
                }
            }
            return result
        }
    }

}
