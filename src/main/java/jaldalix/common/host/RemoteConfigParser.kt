package jaldalix.common.host

/** Reads remote-config strings as typed values; null when the text is not one. */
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
