/*
 * A two-screen flow: signature entry (step 1), then PIN confirmation in RESET mode (step 2), which
 * carries signing data from the intent. It uses the same step counter and save/restore scheme as
 * CreateSignatureActivity. Back or cancel at entry finishes the activity. After confirmation a
 * message is shown, then WebEvents is notified and the activity closes.
 */
package ventures.aag.metaonesdk.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.fragment.app.Fragment
import account.CreateSignatureFragment
import account.PinConfirmFragment
import account.ResendMode
import app.signature.BaseActivity
import app.storage.WebEvents
import app.util.ToastUtils
import ventures.aag.metaonesdk.R

class ResetSignatureActivity : BaseActivity(), CreateSignatureFragment.SignatureListener, PinConfirmFragment.ConfirmListener {

    /**
     * 1 is signature entry and 2 is PIN confirmation; only replaceFragmentAnimated and the resets
     * in onCreate change it.
     */
    var fragmentStep: Int = 0
    var pinCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Hide the status bar in landscape
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }


        setContentView(R.layout.activity_signature)


        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 if the key is absent, which falls into the else branch.
            fragmentStep = savedInstanceState.getInt("currentFragmentId")
        }

        when (fragmentStep) {
            2 -> {
                // A saved PIN rebuilds confirmation. Without one, the flow restarts at entry with
                // the counter at 0, so it lands on 1.
                val savedPinCode = savedInstanceState?.getString("pinCode", null)
                if (savedPinCode != null) {
                    // Reset so the forward replace rebuilds PIN confirmation at 2.
                    fragmentStep = 1
                    onSignatureEntered(savedPinCode)
                } else {
                    fragmentStep = 0
                    val signatureFragment = CreateSignatureFragment()
                    signatureFragment.listener = this
                    replaceFragmentAnimated(R.id.fragment_signature, signatureFragment, false)
                }
            }

            else -> {
                // Reset so a restored entry step lands on 1 again.
                fragmentStep = 0
                val createSignatureFragment = CreateSignatureFragment()
                createSignatureFragment.listener = this
                replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, false)
            }

        }
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putInt("currentFragmentId", fragmentStep)
        if (pinCode != null) {
            savedInstanceState.putString("pinCode", pinCode)
        }
    }

    /**
     * Forward adds one and backward subtracts one. The direction flag is passed on to the base
     * replaceFragment.
     */
    fun replaceFragmentAnimated(containerId: Int, fragment: Fragment, backwards: Boolean) {

        if (backwards) {
            fragmentStep--
        } else {
            fragmentStep++
        }

        super.replaceFragment(containerId, fragment, backwards)
    }


    override fun onBackPressed() {
        // Back from confirmation returns to entry (2 to 1). At any other step it closes the
        // activity through onSignatureCancelled.
        when (fragmentStep) {
            2 -> {
                val createSignatureFragment = CreateSignatureFragment()
                createSignatureFragment.listener = this
                replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, true)
            }

            else -> {
                onSignatureCancelled()
            }

        }
    }


    private fun resetAndExit(){
        // Notifies WebEvents of the reset, then closes through the same exit that cancel uses.
        WebEvents.sendResetSignature(true,true,null)
        onSignatureCancelled()
    }

    override fun onSignatureEntered(code: String) {
        val pinConfirmFragment = PinConfirmFragment()
        pinConfirmFragment.type = ResendMode.RESET
        // The intent must carry this extra, and it is read again on each entry, including a
        // restore; the !! throws if it is missing.
        pinConfirmFragment.signingData = getStringExtra("SIGNING_ACTION_DATA")!!
        pinConfirmFragment.pinCode = code
        pinCode = code
        pinConfirmFragment.listener = this
        replaceFragmentAnimated(R.id.fragment_signature, pinConfirmFragment, false)
    }

    /**
     * Cancel on confirmation returns to entry, from step 2 to 1.
     */
    override fun onCancelled() {
        val createSignatureFragment = CreateSignatureFragment()
        createSignatureFragment.listener = this
        replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, true)
    }

    override fun onSignatureCancelled() {
        // Closes with a slide to the right; used both for cancel and as the final exit after a
        // reset.
        this.finish()
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onConfirmed() {
        val message = getString(R.string.msg_signature_reset)
        ToastUtils.Notifications.showMessage("success",message, 3000)
        // The report and exit run 3500 ms later, after the 3000 passed to the message.
        Handler().postDelayed({ this.resetAndExit() }, 3500)
    }

}
