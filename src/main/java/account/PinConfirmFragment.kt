/*
 * Asks the user to enter the PIN again and compares it with pinCode. On a match, type decides the
 * call: NEW goes to setupPin, and any other mode goes to checkPinChallenges with answers parsed
 * from signingData. One shared callback turns progress off and notifies the listener on success,
 * or shows a toast and an inline error on failure. On a mismatch, an error is shown and the input
 * is cleared. Set pinCode and type before a PIN is completed.
 */
package account

import app.request.ResetSignatureSignData
import app.signature.PinEntryFragment
import app.storage.NativeUtils
import app.util.ToastUtils
import app.wallet.AuthWalletManager
import app.wallet.WalletRequestHandler
import com.cybavo.wallet.service.api.Callback
import ventures.aag.metaonesdk.R

class PinConfirmFragment : PinEntryFragment() {

    lateinit var pinCode: String
    lateinit var type: ResendMode
    /**
     * Only read when type is not NEW.
     */
    var signingData: String = ""

    interface ConfirmListener {
        fun onConfirmed()
        fun onCancelled()
    }

    var listener: ConfirmListener? = null

    override fun subscribeToKeyboard() {
        super.subscribeToKeyboard()
        bigLabelView.text = NativeUtils.createHighlightedText(
            ToastUtils.Notifications.resolveThemeAttribute(
                R.attr.pin,
                requireContext().theme
            ),
            resources.getString(R.string.label_confirm_transaction),
            resources.getString(R.string.base_confirm)
        )
    }

    override fun onPinComplete(code: String) {
        // Kotlin == compares string contents, so a re-entered code matches even if it is a
        // different instance.
        if (pinCode == code) {
            setProgressVisible(true)
            // The same callback serves both the setup call and the challenge check.
            val callback = object : Callback<Boolean> {
                // showError also turns the progress indicator off.
                override fun onError(error: Throwable) {
                    ToastUtils.Notifications.showError(error.message.toString())
                    showError(error.message.toString())
                }

                override fun onResult(result: Boolean) {
                    setProgressVisible(false)
                    listener?.onConfirmed()
                }
            }
            if (type == ResendMode.NEW) {
                AuthWalletManager().setupPin(code, callback)
            } else {
                // signingData must parse as ResetSignatureSignData; its data holds the answers.
                val data = WalletRequestHandler().parseJson(
                    signingData, ResetSignatureSignData::class.java
                )
                AuthWalletManager().checkPinChallenges(code, data.data, callback)
            }
        } else {
            val errorMsg = resources.getString(R.string.error_signature_dont_match)
            showError(errorMsg)
            // The input is cleared only on a mismatch; after a wallet error the entered pins stay.
            keyboardView.reset()
            pinView.resetPins()
        }
    }

    override fun onBack() {
        listener?.onCancelled()
    }
}
