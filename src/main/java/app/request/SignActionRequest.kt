/*
 * Bundles a PIN secret and action data with an optional Boolean result listener.
 */
package app.request

import app.core.ResultListener

data class SignActionRequest(
    val pinSecret: String,
    val actionData: String,
    val callback: ResultListener<Boolean>?
)
