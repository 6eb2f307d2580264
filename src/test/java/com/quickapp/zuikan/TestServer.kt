package com.quickapp.zuikan

import android.content.Context
import contentserver.ContentServer
import org.robolectric.RuntimeEnvironment

/**
 * One content server stand-in for the whole test run: the SDK starts once per process and keeps its first host.
 */
object TestServer {
    val server: ContentServer by lazy { ContentServer().start() }

    /** Points the app's host setting at the server, as the start command does. */
    fun use(): ContentServer {
        RuntimeEnvironment.getApplication().getSharedPreferences("novel_net", Context.MODE_PRIVATE)
            .edit().putString("host", server.baseUrl).commit()
        return server
    }
}
