/**
 * One toast's content: type picks its colour and icon, and visibleTime, if set, replaces the 5000
 * ms display time.
 */
data class GlobalMessageData(val type: String, val text: String, val uuid: String?, val visibleTime: Long?)
