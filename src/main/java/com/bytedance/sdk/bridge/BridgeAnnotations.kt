package com.bytedance.sdk.bridge

/**
 * Marks a method a web page may call by [value]. [privilege] is "public" or "private"; [sync] is "SYNC" for a method
 * whose returned BridgeResult is the answer, "ASYNC" for one that answers through its context's callback.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeMethod(val value: String, val privilege: String = "public", val sync: String = "ASYNC")

/**
 * A parameter taken from the call's params by key [value] ("__all_params__": all of them, as a JSONObject).
 * A missing [required] one fails the call; a missing Long or Boolean takes its default.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeParam(
    val value: String,
    val required: Boolean = false,
    val defaultLong: Long = 0L,
    val defaultBoolean: Boolean = false
)

/**
 * The parameter that receives the call's IBridgeContext.
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class BridgeContextParam

/** A module whose bridge methods are registered on a WebView. */
interface JsBridgeModule

/** The screen that hosts a bridged WebView. */
interface WebContainer

/** Hook that may inject script into a bridged page. */
interface JsInjector

/** Hook on the bridged WebViews. */
interface WebViewListener
