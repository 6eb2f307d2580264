/*
 * A new service factory is built on every read of client, from the host that the runtime's HTTP
 * engine reports at that moment.
 */
package com.bytedance.novel.data.net

import unnamed.SdkRuntime
import unnamed.ServiceLocator

/**
 * Gives the service factory for the content server, built from the runtime's host as it is now.
 * A host without a scheme is reached over https.
 */
class HttpClient private constructor() {

    val client: ServiceLocator
        get() {
            val engine = SdkRuntime.getInstance().httpEngine
            return engine.createService(baseUrl(engine.getHost()))
        }

    companion object {
        private val INSTANCE = HttpClient()

        @JvmStatic
        fun getInstance(): HttpClient = INSTANCE

        fun baseUrl(host: String): String {
            val url = if (host.contains("://")) host else "https://$host"
            return url.trimEnd('/') + "/"
        }
    }
}
