package account

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import api.model.SSOGetCodeRequest
import api.model.SSOLinkRequest
import app.bridge.RequestRouter
import app.wallet.ApiCalls
import app.widget.HeaderView
import com.google.android.material.textfield.TextInputEditText
import java.util.Date
import ventures.aag.metaonesdk.R

/**
* The two-factor fragment lets the user enter a verification code
* and submit it, and request a new code through the counter text
* once it is enabled.
**/
class TwoFactorFragment : Fragment() {

    lateinit var headerViewContainer: FrameLayout
    lateinit var submitButton: RelativeLayout
    lateinit var cancelButton: Button
    lateinit var buttonLabel: TextView
    lateinit var progressBar: ProgressBar
    lateinit var codeInput: TextInputEditText
    /**
     * This is assigned in onCreateView. cancelTimer or onDestroyView before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var countDownTimer: CountDownTimer
    lateinit var counterText: TextView

    /**
     * verificationId, phoneNumber and expiryTime must be set before the view is created, because
     * onCreateView reads them once.
     */
    var verificationId: String = ""
    var phoneNumber: String = ""
    /**
     * This holds epoch milliseconds. For example, if it is 60000 ms past now, the countdown starts
     * at 60000.
     */
    var expiryTime: Long = 0L
    var remainingMillis: Long = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_2fa, container, false)

        // Before anything, we need to set the phone number in the
        // subtitle view text copy.
        val verifySubtitle = view.findViewById<TextView>(R.id.verify_subtitle)
        verifySubtitle.text = "Enter the verification code that you received at $phoneNumber"

        // Setup the buttons and other elements.
        progressBar = view.findViewById(R.id.button_progress_bar)
        codeInput = view.findViewById(R.id.input_edit_text)
        cancelButton = view.findViewById(R.id.cancel_button)
        buttonLabel = view.findViewById(R.id.button_label)
        buttonLabel.text = getText(R.string.submit)
        submitButton = view.findViewById(R.id.submit_button)
        headerViewContainer = view.findViewById(R.id.header_view_container)

        // The counter text is used to request a new code.
        this.counterText = view.findViewById(R.id.counter_text)
        val expiryDate = Date(expiryTime)
        val currentDate = Date()
        // This is expiry minus now. If expiryTime is already in the past, the value is negative.
        remainingMillis = expiryDate.time - currentDate.time
        // Resending stays off when the screen opens. The click handler ignores clicks while this
        // is false.
        counterText.isEnabled = false
        countDownTimer = ResendCountdown(this, remainingMillis)
        countDownTimer.start()
        
        // We must also set the back button to close the view,
        // which is similar to the "Cancel" button.
        setupBackArrow()

        // The final steps are to bind UI click listeners.
        bindClickListeners()
        
        // Watch the code input as a final step.
        codeInput.addTextChangedListener(InputEnableWatcher(this))
        return view
    }

    internal fun finishActivity() {
        // requireActivity throws IllegalStateException if a callback arrives after the fragment is
        // detached.
        requireActivity().finish()
    }

    internal fun resetSubmitButton() {
        progressBar.visibility = View.GONE
        buttonLabel.text = getText(R.string.submit)
    }

    internal fun cancelTimer() {
        countDownTimer.cancel()
    }

    /**
     * The result is negative when the given date is already past. For example, a date 30 s ahead
     * gives about 30000.
     */
    internal fun remainingUntil(date: Date) : Long {
        return date.time - Date().time
    }

    internal fun startTimer() {
        counterText.isEnabled = false
        // A new timer object is made each time, so cancelTimer should run first or the old one
        // keeps ticking.
        countDownTimer = ResendCountdown(this, remainingMillis)
        countDownTimer.start()
    }

    private fun setupBackArrow() {
        val context = requireContext()
        val headerView = HeaderView(context)
        headerViewContainer.addView(headerView)

        // Inflate the back button.
        val backButtonWrapper = LayoutInflater.from(context).inflate(R.layout.go_back_arrow_button, null) as FrameLayout
        val backArrow = backButtonWrapper.findViewById<ImageView>(R.id.arrow_left_button)

        backArrow?.setOnClickListener {
            requireActivity().finish()
        }
        headerView.setLeftView(backButtonWrapper)
    }

    private fun bindClickListeners() {
        // First step is to bind the submit button click listener.
        submitButton.setOnClickListener {
            // Do nothing if we're already loading.
            if (!buttonLabel.isEnabled) {
                return@setOnClickListener
            }
            
            // Enter the submit state and dispatch the
            // SSOLinkRequest with the entered code.
            val twoFactorCode = codeInput.text.toString()
            val req = SSOLinkRequest(token = verificationId, code = twoFactorCode)
            RequestRouter.route(req, VerifyCallback(this))
            // The loading state is set right after routing the request, so a callback must restore
            // the label and spinner.
            buttonLabel.isEnabled = false
            buttonLabel.text = ""
            progressBar.visibility = View.VISIBLE
        }

        cancelButton.setOnClickListener {
            // Close the screen by finishing the activity.
            requireActivity().finish()
        }

        // Requesting a new code happens when the
        // counter text is clicked.
        counterText.setOnClickListener {
            // Do nothing if the button is disabled. It
            // should be disabled upon initial two-factor
            // page screen load.
            if (!counterText.isEnabled) {
                return@setOnClickListener
            }
            // This is disabled before sending so repeated taps cannot fire several code requests.
            counterText.isEnabled = false

            // Build up the get code request object, and wrap
            // it in the callback which restarts the countdown.
            val req = SSOGetCodeRequest(phoneNumber)
            // ResendCallback restarts the countdown on success or closes the activity on failure.
            ApiCalls.sendGetCode(req, ResendCallback(this))
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The timer is cancelled so its ticks do not touch views after the view is destroyed.
        countDownTimer.cancel()
    }
}
