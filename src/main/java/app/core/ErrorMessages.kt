package app.core

import ventures.aag.metaonesdk.R

/**
 * Localized texts for the error codes the wallet service reports, as "(code) text" messages.
 */
object ErrorMessages {
    /**
     * Keys are codes as strings, so a numeric code must be turned into text before lookup.
     */
    val errorMessages = mapOf(
        "135" to R.string.error_incorrect_signature
    )
}
