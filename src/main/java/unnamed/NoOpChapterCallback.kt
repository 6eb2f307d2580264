package unnamed

/**
 * ChapterCallback 的空实现
 */
class NoOpChapterCallback : ChapterCallback
