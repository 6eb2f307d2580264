package unnamed

/**
 * Chapter events for a host; ClassRegistry binds NoOpChapterCallback to it.
 */
interface ChapterCallback
