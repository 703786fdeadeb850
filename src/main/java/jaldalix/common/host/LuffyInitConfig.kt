package jaldalix.common.host

/**
 * How the config library is started: in the main process or a sub-process.
 */
class LuffyInitConfig(val isMainProcess: Boolean)
