package unnamed

/**
 * What a module is handed when a reader session creates the modules (see ReaderClientRequest).
 */
interface NovelModuleContext
