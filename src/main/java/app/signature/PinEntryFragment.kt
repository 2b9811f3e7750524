/*
 * Abstract PIN entry screen that inflates a fixed layout, binds its views, adds a header with a
 * back arrow, and wires the virtual keyboard's streams. Each digit hides the error and advances
 * the bullet display, and delete removes the last bullet. Each code the keyboard emits goes to the
 * subclass's onPinComplete, which may call showError to clear everything for a retry. The
 * companion classifies how guessable a PIN is.
 */
package app.signature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.widget.HeaderView
import java.util.LinkedHashMap
import ventures.aag.metaonesdk.R
import ventures.aag.metaonesdk.components.view.BulletPointView
import ventures.aag.metaonesdk.components.view.VirtualKeyboardView

abstract class PinEntryFragment : Fragment() {

    /**
     * These are assigned only in onCreateView; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var keyboardView: VirtualKeyboardView
    lateinit var pinView: BulletPointView
    lateinit var headerViewContainer: FrameLayout
    lateinit var bigLabelView: TextView
    lateinit var progressView: ProgressBar
    lateinit var errorView: TextView
    lateinit var badge: TextView

    /**
     * Final, so subclasses customize through the open hooks instead. Views must be bound before
     * setupHeader and subscribeToKeyboard run, because both read the lateinit fields.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_signature, container, false)

        keyboardView = view.findViewById(R.id.virtualKeyboardView)
        pinView = view.findViewById(R.id.bulletPointView)
        bigLabelView = view.findViewById(R.id.bigLabel)
        badge = view.findViewById(R.id.badge)
        progressView = view.findViewById(R.id.progress_bar)
        errorView = view.findViewById(R.id.errorTextView)
        headerViewContainer = view.findViewById<FrameLayout>(R.id.header_view_container)

        setupHeader()
        subscribeToKeyboard()
        return view
    }


    open fun setupHeader() {
        val context = requireContext()
        val headerView = HeaderView(context)
        headerViewContainer.addView(headerView)
        with(headerView) {
            val inflater = LayoutInflater.from(context)
            val backIconContainer = inflater.inflate(
                R.layout.go_back_arrow_button, null
            ) as FrameLayout

            // If the inflated layout lacks the arrow, no listener is attached and the back control
            // does nothing.
            backIconContainer.findViewById<ImageView>(R.id.arrow_left_button)
                ?.setOnClickListener { onBack() }
            setLeftView(backIconContainer)
        }
    }

    open fun subscribeToKeyboard() {
        with(keyboardView) {
            digitEnteredSubject.subscribe { resetPin() }
            deleteSubject.subscribe { pinView.deselectLastPin() }
            // The keyboard view decides when codeSubject emits; every emission is handed to
            // onPinComplete.
            codeSubject.subscribe(::onPinComplete)
        }
        errorView.visibility = View.INVISIBLE
    }

    fun resetPin() {
        errorView.visibility = View.INVISIBLE
        pinView.selectNextPin()
    }

    abstract fun onPinComplete(code: String)

    open fun onBack() {}

    /**
     * Clears the bullets and keyboard input and hides progress, so the user can type again while
     * the message stays visible.
     */
    fun showError(message: String) {
        errorView.text = message
        errorView.visibility = View.VISIBLE
        pinView.resetPins()
        keyboardView.reset()
        setProgressVisible(false)
    }

    fun setProgressVisible(visible: Boolean) {
        // GONE, unlike INVISIBLE, frees the bar's layout space.
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
    }


    companion object {
        /**
         * Checks run in order and the first match wins: fewer than three distinct digits, then a
         * run of three consecutive ascending or descending digits, then one digit occurring
         * exactly four times. A non-digit character makes toInt throw NumberFormatException.
         */
        fun checkPinPattern(pin: String): Int {
            val pinChars = pin.toCharArray()

            // For example, "1212" has two distinct digits and returns SAME_CHARACTERS_PATTERN.
            if (pinChars.toSet().count() < 3) {
                return SAME_CHARACTERS_PATTERN
            }

            var ascendingCount = 1
            var descendingCount = 1
            pinChars.forEachIndexed { index, char ->
                val next = pinChars.getOrNull(index + 1)
                // A counter stops changing once it reaches 3, so a run found early is kept even if
                // later digits break it. Trace for "1123": the pair 1,1 resets to 1, the pair 1,2
                // gives 2, and the pair 2,3 gives 3, so the result is
                // ASCENDING_DESCENDING_PATTERN.
                if (ascendingCount < 3 && next != null) {
                    if (char.toString().toInt() + 1 == next.toString().toInt()) {
                        ascendingCount++
                    } else {
                        ascendingCount = 1
                    }
                }

                if (descendingCount < 3 && next != null) {
                    if (char.toString().toInt() - 1 == next.toString().toInt()) {
                        descendingCount++
                    } else {
                        descendingCount = 1
                    }
                }
            }

            if (descendingCount > 2 || ascendingCount > 2) {
                return ASCENDING_DESCENDING_PATTERN
            }

            // Count occurrences of each digit
            val counts = LinkedHashMap<Char, Int>()
            for (char in pinChars) {
                counts[char] = (counts[char] ?: 0) + 1
            }
            // "111124" passes the earlier checks, and the digit 1 occurs four times, so it returns
            // FOUR_DIGITS_PATTERN. A digit seen five times does not match this test.
            return if (counts.values.contains(4)) FOUR_DIGITS_PATTERN else NO_PATTERN
        }

        const val SAME_CHARACTERS_PATTERN = 1
        const val ASCENDING_DESCENDING_PATTERN = 2
        const val FOUR_DIGITS_PATTERN = 3
        const val NO_PATTERN = 0
    }
}
