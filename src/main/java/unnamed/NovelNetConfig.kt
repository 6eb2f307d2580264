/*
 * Gson-mapped list of url paths, empty when the JSON omits it.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class NovelNetConfig {
    @SerializedName("check_url_paths")
    private val checkUrlPaths: List<String> = listOf()
}
