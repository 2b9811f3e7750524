/*
 * Hosts a single TransactionConfirmFragment that receives the signing action data from the
 * launching intent. Back closes the screen with a slide-down animation.
 */
package ventures.aag.metaonesdk.activities

import android.os.Bundle
import account.TransactionConfirmFragment
import app.signature.BaseActivity
import ventures.aag.metaonesdk.R

class ConfirmTransactionActivity : BaseActivity(), TransactionConfirmFragment.BackPressListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        // The launching intent must carry this extra; the !! throws otherwise.
        val txParamsString = getStringExtra("SIGNING_ACTION_DATA")!!
        val fragment = TransactionConfirmFragment()
        fragment.signingActionData = txParamsString
        // The activity serves as the fragment's BackPressListener.
        fragment.listener = this

        replaceFragment(R.id.fragment_signature, fragment)
    }

    override fun onBackPressed() {
        this.finish()
        this.overridePendingTransition(R.anim.slide_none, R.anim.slide_down)
    }

}
