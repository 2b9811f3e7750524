/*
 * Pairs an untyped payload with a type and a label string.
 */
package app.request

data class SetUpBackupChallengeSignData(
    val data: Any,
    val type: String,
    val label: String
)
