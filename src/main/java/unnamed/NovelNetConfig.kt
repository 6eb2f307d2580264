package unnamed

/**
 * Has no defaults(), unlike the other configs; checkUrlPaths starts empty.
 */
class NovelNetConfig {
    @axk(a = "check_url_paths")
    private val checkUrlPaths: List<String> = listOf()
}
