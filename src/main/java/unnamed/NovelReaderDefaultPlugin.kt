/*
 * A ReaderPlugin subclass that adds nothing, so it has only the base class behaviour.
 */
package unnamed

class NovelReaderDefaultPlugin : ReaderPlugin()
