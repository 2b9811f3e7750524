/*
 * Models a server error body and builds one either from a failed Retrofit response or from an
 * exception message. When neither can be read, it falls back to a generic localized error.
 */
package app.core

import app.storage.NativeUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.Response
import ventures.aag.metaonesdk.R

data class ErrorResponse(
    @SerializedName("code") var code: String?,
    @SerializedName("responseCode") val responseCode: String,
    @SerializedName("errorType") val errorType: String,
    @SerializedName("error") val error: String,
    @Transient val data: Any? = null
) {
    /**
     * Sets code to "400" and errorType to "wallet" for errors built from a parsed message.
     */
    constructor(
        responseCode: String,
        error: String
    ) : this("400", responseCode, "wallet", error)

    object ErrorParser {
        @JvmStatic
        fun fromResponse(response: Response<*>?): ErrorResponse {
            val errorBody = response?.errorBody()
            // Reading consumes the body, so it can be read only once.
            val errorBodyString = errorBody?.string()
            return try {
                // With a missing body Gson returns null and the next line throws, so that case
                // lands in the catch just like malformed JSON.
                val parsedResponse = Gson().fromJson(errorBodyString, ErrorResponse::class.java)
                // Replaces any code from the body with the HTTP status, for example "404".
                parsedResponse.code = response?.code().toString()
                parsedResponse
            } catch (e: Exception) {
                ErrorResponse(
                    "0",
                    "unknown.error",
                    "aag",
                    NativeUtils.getStringResource(R.string.error_something_went_wrong)
                )
            }
        }

        @JvmStatic
        fun fromMessage(responseMessage: String?): ErrorResponse {
            if (responseMessage == null) {
                return ErrorResponse(
                    "0",
                    "unknown.error",
                    "wallet",
                    NativeUtils.getStringResource(R.string.error_something_went_wrong)
                )
            }

            // Messages look like "(code) text"
            val regex = """\((\d+)\)\s+(.+)""".toRegex()
            // find searches anywhere in the text, so "Failed: (401) Bad token" gives the code
            // "401" and the message "Bad token".
            val matchResult = regex.find(responseMessage)

            if (matchResult != null) {
                val code = matchResult.groupValues[1]
                val message = matchResult.groupValues[2]

                // Uses the string resource mapped to the code when one exists, and otherwise the
                // server's own message text.
                val localizedError = ErrorMessages.errorMessages[code.lowercase()]
                    ?.let { NativeUtils.getStringResource(it) }
                    ?: message

                return ErrorResponse(
                    responseCode = code,
                    error = localizedError,
                )
            }
            return ErrorResponse(
                code = "0",
                responseCode = "unknown.error",
                errorType = "wallet",
                error = NativeUtils.getStringResource(R.string.error_something_went_wrong)
            )
        }
    }
}
