package jaldalix.common.host

/** Luffy's init settings. */
class InitConfig2(val isMainProcess: Boolean)
