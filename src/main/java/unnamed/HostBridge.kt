package unnamed

/**
 * The runtime's bridge to its host; it carries nothing yet.
 */
class HostBridge
