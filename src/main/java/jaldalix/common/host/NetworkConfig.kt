package jaldalix.common.host

/**
 * Network settings of the host: the timeout of each attempt of a retried request, in ms.
 */
class NetworkConfig {
    val retryTimeouts: List<Long> = listOf(3000L, 5000L, 8000L)

    companion object {
        private val instance = NetworkConfig()

        fun getInstance(): NetworkConfig = instance
    }
}
