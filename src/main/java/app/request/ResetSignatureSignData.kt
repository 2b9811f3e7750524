/*
 * Pairs an untyped payload with a type and a label string.
 */
package app.request

data class ResetSignatureSignData(
    val data: Any,
    val type: String,
    val label: String
)
