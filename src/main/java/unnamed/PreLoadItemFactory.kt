package unnamed

import com.google.gson.JsonObject

object PreLoadItemFactory {
    fun getPreLoadItems(): Array<PreLoadItem?> {
        // Two fixed requests: the first has every numeric flag at 0 with template "stream", and
        // the second sends an empty JsonObject.
        return arrayOf(PreLoadItem("/api/novel/open/bookmall/tab/v1/", "GET", GsonHolder.getGson().toJsonTree(mapOf(
                "from_scene" to 0,
                "is_preload" to 0,
                "tracelessReading" to 0,
                "with_listen" to 0,
                "template" to "stream",
                "use_visible_refresh" to 0,
                "is_fallback" to 0
        )).asJsonObject, true),
        PreLoadItem("/api/novel/tpl/user_info/v1/", "GET", JsonObject(), true))
    }
}
