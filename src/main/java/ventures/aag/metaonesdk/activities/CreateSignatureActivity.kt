/*
 * Walks the user through three screens in one container: an intro, signature entry, then PIN
 * confirmation. fragmentStep tracks the current screen, and every move goes through
 * replaceFragmentAnimated, which adds or subtracts one. onSaveInstanceState keeps the step and the
 * entered PIN, and onCreate rebuilds the matching screen from them. After confirmation a message
 * is shown, then the wallet opens and this activity finishes.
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
import account.SignatureIntroFragment
import app.signature.BaseActivity
import app.util.ToastUtils
import ventures.aag.metaonesdk.R

class CreateSignatureActivity : BaseActivity(), SignatureIntroFragment.SignatureIntroListener, CreateSignatureFragment.SignatureListener, PinConfirmFragment.ConfirmListener {

    /**
     * Counts forward animated replacements: 1 is the intro, 2 is signature entry, 3 is PIN
     * confirmation. Only replaceFragmentAnimated changes it, and a restore sets it back before
     * replacing forward.
     */
    var fragmentStep: Int = 0
    /**
     * The last code from signature entry. It is kept so a restore at step 3 can rebuild
     * confirmation with it, and is set only in onSignatureEntered.
     */
    var pinCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Hide the status bar in landscape
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Checked only when the activity is created.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        }


        setContentView(R.layout.activity_signature)


        if (savedInstanceState != null) {
            // Bundle.getInt returns 0 if the key is absent.
            fragmentStep = savedInstanceState.getInt("currentFragmentId")
        }

        // On a fresh start the step is 0, so the else branch shows the intro and the forward
        // replace raises the step to 1.
        when (fragmentStep) {
            2-> {
                val createSignatureFragment= CreateSignatureFragment()
                createSignatureFragment.listener = this
                // Reset before the forward replace so entry stays at step 2.
                fragmentStep = 1
                replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, false)
            }

            3 -> {
                // Without a saved PIN, confirmation can't be rebuilt. The flow restarts at the
                // intro, and the counter goes to 0 so the forward replace lands on 1.
                val savedPinCode = savedInstanceState?.getString("pinCode", null)
                if (savedPinCode != null) {
                    // Reset before the forward replace so confirmation stays at step 3 and back
                    // returns to entry.
                    fragmentStep = 2
                    onSignatureEntered(savedPinCode)
                } else {
                    fragmentStep = 0
                    val signatureFragment = SignatureIntroFragment()
                    signatureFragment.setListener(this)
                    replaceFragmentAnimated(R.id.fragment_signature, signatureFragment, false)
                }
            }

            else -> {
                val signatureFragment = SignatureIntroFragment()
                signatureFragment.setListener(this)
                replaceFragmentAnimated(R.id.fragment_signature, signatureFragment, false)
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
     * Forward adds one and backward subtracts one; for example, backing out of entry at 2 gives 1.
     * The direction flag is passed on to the base replaceFragment.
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
        // Back from entry (2) returns to the intro, and back from confirmation (3) returns to
        // entry. Any other step closes the activity with a slide to the right.
        when (fragmentStep) {
            2->{
                val signatureFragment = SignatureIntroFragment()
                signatureFragment.setListener(this)
                replaceFragmentAnimated(R.id.fragment_signature, signatureFragment, true)
            }
            3->{
                val createSignatureFragment= CreateSignatureFragment()
                createSignatureFragment.listener = this
                replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, true)
            }
            else->{
                this.finish()
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }

        }
    }


    private fun openWalletAndFinish(){
        // Finishing right after the start removes this flow from the back stack, so back from the
        // wallet does not return here.
        BaseActivity.startActivitySlide(this, WalletActivity::class.java)
        this.finish()
    }

    /**
     * The intro's request moves forward from step 1 to 2.
     */
    override fun onSignatureRequested() {
        val createSignatureFragment= CreateSignatureFragment()
        createSignatureFragment.listener = this
        replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, false)
    }

    /**
     * Cancel during entry goes back to the intro, from step 2 to 1.
     */
    override fun onSignatureCancelled() {
        val signatureFragment = SignatureIntroFragment()
        signatureFragment.setListener(this)
        replaceFragmentAnimated(R.id.fragment_signature, signatureFragment, true)
    }

    /**
     * Cancel on PIN confirmation returns to entry, from step 3 to 2.
     */
    override fun onCancelled() {
        val createSignatureFragment= CreateSignatureFragment()
        createSignatureFragment.listener = this
        replaceFragmentAnimated(R.id.fragment_signature, createSignatureFragment, true)
    }

    /**
     * The code goes both to the fragment and to pinCode so onSaveInstanceState can keep it. Called
     * from a restore with the step preset to 2, so the increment lands on 3.
     */
    override fun onSignatureEntered(code: String) {
        val pinConfirmFragment = PinConfirmFragment()
        pinConfirmFragment.type = ResendMode.NEW
        pinConfirmFragment.pinCode = code
        pinCode = code
        pinConfirmFragment.listener = this
        replaceFragmentAnimated(R.id.fragment_signature, pinConfirmFragment, false)
    }


    override fun onConfirmed() {
        val message = getString(R.string.msg_signature_created)
        ToastUtils.Notifications.showMessage("success",message, 3000)
        // The wallet opens 3500 ms later, longer than the 3000 passed to the message.
        Handler().postDelayed({ this.openWalletAndFinish() }, 3500)
    }

}
