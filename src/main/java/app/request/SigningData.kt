/*
 * Groups the type, label and description strings of a signing prompt.
 */
package app.request

data class SigningData(
    val type: String,
    val label: String,
    val description: String
)
