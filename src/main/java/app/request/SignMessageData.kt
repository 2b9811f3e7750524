/*
 * Describes a payload for an external wallet; `object` is backticked because it is a keyword.
 */
package app.request

data class SignMessageData(
    val id: Any? = null,
    val type: String,
    val `object`: Any,
    val externalWalletId: String,
    val url: String? = null
)
