package app.storage

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.google.gson.Gson
import java.security.SecureRandom
import kotlin.random.asKotlinRandom
import ventures.aag.metaonesdk.M1Application

/**
 * NativeUtils provides utility functions for native Android operations.
 * Used to support web-native communication and localized text handling.
 */
object NativeUtils {

    fun createHighlightedText(color: Int, text: String, highlightText: String): SpannableString {
        val highlightedText = SpannableString(text)

        // The span starts at 0, so the highlighted part must be a prefix of text; a highlight
        // longer than text makes setSpan throw.
        highlightedText.setSpan(
            ForegroundColorSpan(color),
            0,
            highlightText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        return highlightedText
    }

    fun toJsonString(jsonObject: Any): String {
        val gson = Gson()
        return gson.toJson(jsonObject)
    }

    /**
     * 16 characters from a 82-symbol set (26+26+10+20), drawn uniformly with SecureRandom; no
     * character class is guaranteed to appear.
     */
    fun generateRandomPassword(): String {
        val upperCharset = ('A'..'Z').joinToString("")
        val lowerCharset = ('a'..'z').joinToString("")
        val numbers = ('0'..'9').joinToString("")
        val specialChars = "!@#$%^&*()_+-=:;<>?/"

        val characters = upperCharset + lowerCharset + numbers + specialChars

        val passwordArray = characters.toCharArray()
        val random = SecureRandom().asKotlinRandom()

        val password = (1..16)
                .map { random.nextInt(passwordArray.size) }
                .map(passwordArray::get)
                .joinToString("")

        return password
    }

    /**
     * Gets a string resource from the current activity.
     *
     * @param resourceId The resource ID of the string
     * @return The localized string, or empty string if not found
     */
    fun getStringResource(resourceId: Int): String {
        val activity = M1Application.currentActivity
        val resources = activity?.resources
        val localizedText = resources?.getString(resourceId)

        return localizedText ?: ""
    }
}
