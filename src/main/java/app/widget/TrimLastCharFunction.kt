/*
 * Drops the last character of a code, so "1234" becomes "123" and inputs of length 0 or 1 become
 * empty.
 */
package app.widget

import io.reactivex.rxjava3.functions.Function

object TrimLastCharFunction : Function<String, String> {
    override fun apply(code: String): String {
        return if (code.length > 1) code.substring(0, code.length - 1) else ""
    }
}
