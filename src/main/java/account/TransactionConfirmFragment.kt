/*
 * Asks for a PIN to confirm a transaction. Each completed entry while attemptCount is below 3
 * launches a SignActionRequest on the main scope, with a TransactionSignCallback that raises
 * attemptCount on error code "135". Once the count reaches 3, the next entry sends the PIN-limit
 * error, tagged with signingActionData, through WebEvents, then cancels the scope and calls the
 * back listener. Set signingActionData before any PIN is completed, because both the request and
 * the error report read it.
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

class TransactionConfirmFragment : PinEntryFragment() {
    interface BackPressListener {
        fun onBackPressed()
    }

    var listener: BackPressListener? = null
    lateinit var signingActionData: String
    /**
     * Raised only by TransactionSignCallback and checked at the start of each entry. After three
     * counted failures, the fourth entry ends the flow.
     */
    var attemptCount = 0
    /**
     * Main dispatcher so the launched work can touch views; its work is cancelled when the view
     * is destroyed.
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
            resources.getString(R.string.label_confirm_transaction),
            resources.getString(R.string.base_confirm)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels only in-flight requests; the Job stays active, so the fragment can launch again
        // if its view is rebuilt.
        scope.coroutineContext.cancelChildren()
    }

    override fun onPinComplete(code: String) {
        if (attemptCount < 3) {
            scope.launch {
                setProgressVisible(true)
                WalletRequestHandler().handleRequest(
                    SignActionRequest(
                        pinSecret = code,
                        actionData = signingActionData,
                        callback = TransactionSignCallback(this@TransactionConfirmFragment)
                    )
                )
            }
        } else {
            val errorResponse = ErrorResponse.ErrorParser.fromMessage(
                NativeUtils.getStringResource(R.string.error_invalid_pin_limit)
            )
            // Unlike the message flow, the error is reported together with the transaction data it
            // belongs to.
            WebEvents.sendCurrencyTransactionError(signingActionData, errorResponse)
            // Cancelling the Job itself means nothing launched on this scope afterwards will run.
            scope.cancel()
            listener?.onBackPressed()
        }
    }

    override fun onBack() {
        listener?.onBackPressed()
    }
}
