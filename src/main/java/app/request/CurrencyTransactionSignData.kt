/*
 * Holds a transaction payload with its type, label and description strings, while gas price, gas
 * limit and nonce default to null.
 */
package app.request

data class CurrencyTransactionSignData(
    val data: Any,
    val type: String,
    val label: String,
    val description: String,
    val gasPrice: String? = null,
    val gasLimit: String? = null,
    val nonce: Any? = null
)
