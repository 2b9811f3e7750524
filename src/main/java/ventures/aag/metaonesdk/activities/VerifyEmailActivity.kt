/*
 * Shows a TwoFactorFragment set up from the launching intent's token and pending email, plus the
 * value from getExpiresAt. Back closes the screen with a slide-down animation.
 */
package ventures.aag.metaonesdk.activities

import android.os.Bundle
import account.TwoFactorFragment
import app.signature.BaseActivity
import ventures.aag.metaonesdk.R

class VerifyEmailActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_2fa)

        val twoFactorFragment = TwoFactorFragment()
        // Both intent extras are required, and so is a non-null getExpiresAt result; each !!
        // throws when its value is absent.
        twoFactorFragment.verificationId = getStringExtra("STORED_TOKEN")!!
        twoFactorFragment.expiryTime = getExpiresAt()!!
        // The pending email extra is assigned to the fragment's phoneNumber field.
        twoFactorFragment.phoneNumber = getStringExtra("PENDING_EMAIL")!!

        replaceFragment(R.id.fragment_2fa, twoFactorFragment)
    }

    override fun onBackPressed() {
        this.finish()
        this.overridePendingTransition(R.anim.slide_none, R.anim.slide_down)
    }

}
