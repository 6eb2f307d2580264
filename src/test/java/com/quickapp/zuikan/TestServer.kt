/*
 * Gives every test the same content server, started lazily on first use and then kept for the
 * process. use prepares the app before a reader opens: it registers ChannelGuideOnce as the
 * channel-guide settings class and writes the server's base URL as the host. It must therefore run
 * before the activity under test reads either. ChannelGuideOnce builds its config with Gson from a
 * fixed JSON string on each call.
 */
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
        // The host's channel-guide settings, before any reader reads them (they are kept for the process): after
        // three distinct chapters, once.
        unnamed.ClassRegistry.register(com.bytedance.novel.settings.NovelChannelGuideSettings::class.java, ChannelGuideOnce::class.java)
        // commit writes synchronously, so the host is stored before use returns and before the
        // activity built next reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("novel_net", Context.MODE_PRIVATE)
            .edit().putString("host", server.baseUrl).commit()
        return server
    }
}

class ChannelGuideOnce : com.bytedance.novel.settings.NovelChannelGuideSettings {
    override fun config(): unnamed.NovelChannelGuideConfig = com.google.gson.Gson()
        .fromJson("{\"enable\":true,\"chapterCount\":2,\"totalLimitShowCount\":1,\"freqTime\":0}", unnamed.NovelChannelGuideConfig::class.java)
}
