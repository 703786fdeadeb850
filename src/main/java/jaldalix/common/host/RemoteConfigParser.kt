package jaldalix.common.host

/**
 * Reads typed values from remote-config strings; null when a string is not of the type.
 */
class RemoteConfigParser {
    fun parseBoolean(value: String?): Boolean? = when (value?.trim()?.lowercase()) {
        "true", "1" -> true
        "false", "0" -> false
        else -> null
    }

    fun parseDouble(value: String?): Double? = value?.trim()?.toDoubleOrNull()

    fun parseInt(value: String?): Int? = value?.trim()?.toIntOrNull()

    fun parseLong(value: String?): Long? = value?.trim()?.toLongOrNull()

    companion object {
        val instance = RemoteConfigParser()
    }
}
