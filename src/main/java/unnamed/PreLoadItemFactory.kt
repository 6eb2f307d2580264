package unnamed

object PreLoadItemFactory {
    fun getPreLoadItems(): Array<PreLoadItem?> {
        // Two fixed requests: the first has every numeric flag at 0 with template "stream", and
        // the second sends a default awy.
        return arrayOf(PreLoadItem("/api/novel/open/bookmall/tab/v1/", "GET", GSON.gson.a(mapOf(
                "from_scene" to 0,
                "is_preload" to 0,
                "tracelessReading" to 0,
                "with_listen" to 0,
                "template" to "stream",
                "use_visible_refresh" to 0,
                "is_fallback" to 0
        )).k(), true),
        PreLoadItem("/api/novel/tpl/user_info/v1/", "GET", awy(), true))
    }
}
