/*
 * Asks for a PIN to sign a message. Each completed entry while attemptCount is below 3 launches a
 * SignActionRequest on the main scope, with a MessageSignCallback that raises attemptCount on
 * error code "135". Once the count reaches 3, the next entry reports the PIN-limit error through
 * WebEvents, cancels the scope and calls the back listener. Set signingActionData before any PIN
 * is completed, or the lateinit read throws.
 */
package account

import android.view.View
import app.core.ErrorResponse
import app.request.SignActionRequest
import app.signature.PinEntryFragment
import app.storage.NativeUtils
import app.storage.WebEvents
import app.util.ToastUtils
import app.wallet.WalletRequestHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import ventures.aag.metaonesdk.R

class MessageSignFragment : PinEntryFragment() {
    interface BackPressListener {
        fun onBackPressed()
    }

    var listener: BackPressListener? = null
    lateinit var signingActionData: String
    /**
     * Raised only by MessageSignCallback. For example, after three "135" failures it is 3, so the
     * fourth entry sends the limit error instead of a request.
     */
    var attemptCount = 0
    /**
     * Main dispatcher for view updates; its work is cancelled in onDestroyView so none runs after
     * the view is gone.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Main)

    override fun subscribeToKeyboard() {
        val context = requireContext()
        super.subscribeToKeyboard()
        errorView.text = resources.getString(R.string.error_incorrect_signature)
        badge.visibility = View.GONE
        bigLabelView.text = NativeUtils.createHighlightedText(
            ToastUtils.Notifications.resolveThemeAttribute(
                R.attr.pin,
                context.theme
            ),
            resources.getString(R.string.label_sign_message),
            resources.getString(R.string.base_confirm)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // cancelChildren stops running requests but leaves the scope's Job active, so a recreated
        // view can still launch.
        scope.coroutineContext.cancelChildren()
    }

    override fun onPinComplete(code: String) {
        if (attemptCount < 3) {
            scope.launch {
                setProgressVisible(true)
                // A new handler is built for every attempt; the fragment keeps no reference to it.
                val walletRequestHandler = WalletRequestHandler()
                walletRequestHandler.handleRequest(
                    SignActionRequest(
                        pinSecret = code,
                        actionData = signingActionData,
                        callback = MessageSignCallback(this@MessageSignFragment)
                    )
                )
            }
        } else {
            val errorResponse = ErrorResponse.ErrorParser.fromMessage(
                NativeUtils.getStringResource(R.string.error_invalid_pin_limit)
            )
            WebEvents.sendMessage(errorResponse)
            // Cancelling the Job itself means later launches on this scope will not run.
            scope.cancel()
            listener?.onBackPressed()
        }
    }

    override fun onBack() {
        listener?.onBackPressed()
    }
}
