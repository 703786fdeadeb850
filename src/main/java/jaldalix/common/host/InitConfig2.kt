package jaldalix.common.host

/**
 * How the config library is started: in the main process or a sub-process.
 */
class InitConfig2(val isMainProcess: Boolean)
