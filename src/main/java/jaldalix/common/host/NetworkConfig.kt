package jaldalix.common.host

/** The host's network settings: one timeout per request attempt, in ms. */
class NetworkConfig {
    val retryTimeouts: List<Long> = listOf(2000L, 4000L, 8000L)

    companion object {
        private val instance = NetworkConfig()

        fun getInstance() = instance
    }
}
