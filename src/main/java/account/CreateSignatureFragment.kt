/*
 * Collects a new signature code on the PIN keypad, rejects codes that checkPinPattern flags with
 * an error message, and passes other codes to the listener. setupHeader adds a back arrow that
 * routes to onBack, which reports cancellation. subscribeToKeyboard sets the highlighted title and
 * hides the keypad's right button. Set the listener before input arrives, because with a null
 * listener both completion and cancel do nothing.
 */
package account

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.signature.PinEntryFragment
import app.storage.NativeUtils
import app.util.ToastUtils
import app.widget.HeaderView
import ventures.aag.metaonesdk.R

/**
 * First entry of a new signature; a code passes only when checkPinPattern returns NO_PATTERN, then
 * goes to the listener.
 */
class CreateSignatureFragment : PinEntryFragment() {

    interface SignatureListener {
        fun onSignatureEntered(code: String)
        fun onSignatureCancelled()
    }

    /**
     * Receives the accepted code or the cancel; while null, results are dropped silently.
     */
    var listener: SignatureListener? = null

    override fun setupHeader() {
        val context = requireContext()
        val headerView = HeaderView(context)
        headerViewContainer.addView(headerView)

        // Inflated with no parent, so setLeftView in the header decides where it is placed.
        val backArrow = LayoutInflater.from(context).inflate(
            R.layout.go_back_arrow_button,
            null,
        ) as FrameLayout

        // The safe call means no back handler is attached if the layout lacks this id.
        backArrow.findViewById<ImageView>(R.id.arrow_left_button)?.setOnClickListener {
            onBack()
        }
        headerView.setLeftView(backArrow)
    }

    override fun subscribeToKeyboard() {
        super.subscribeToKeyboard()
        bigLabelView.text = NativeUtils.createHighlightedText(
            ToastUtils.Notifications.resolveThemeAttribute(R.attr.pin, requireContext().theme),
            resources.getString(R.string.label_create_ur_signature),
            resources.getString(R.string.base_create)
        )
        // INVISIBLE hides the button but keeps its space, so the other keys stay where they are.
        keyboardView.rightButton.visibility = View.INVISIBLE
    }

    override fun onPinComplete(code: String) {
        val errorCode = checkPinPattern(code)
        // Any flagged code clears both the keypad and the pin dots, so the next try starts empty.
        if (errorCode != NO_PATTERN) {
            keyboardView.reset()
            pinView.resetPins()
        }
        if (errorCode == SAME_CHARACTERS_PATTERN) {
            val message = resources.getString(R.string.signature_error_1)
            showError(message)
            return
        }
        if (errorCode == ASCENDING_DESCENDING_PATTERN) {
            val message = resources.getString(R.string.signature_error_2)
            showError(message)
            return
        }
        // FOUR_DIGITS_PATTERN shows the same message as SAME_CHARACTERS_PATTERN.
        if (errorCode == FOUR_DIGITS_PATTERN) {
            val message = resources.getString(R.string.signature_error_1)
            showError(message)
            return
        }
        // Reached when none of the pattern checks above returned early.
        listener?.onSignatureEntered(code)
    }

    override fun onBack() {
        listener?.onSignatureCancelled()
    }
}
