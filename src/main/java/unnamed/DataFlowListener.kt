/*
 * A reader plugin adapter that adds nothing beyond its own log tag.
 */
package unnamed

class DataFlowListener : ReaderPluginAdapter() {
    private val logTag = "NovelSdk.NovelDataFlowListener"
}
