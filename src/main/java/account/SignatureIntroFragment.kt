package account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.widget.HeaderView
import ventures.aag.metaonesdk.R
import ventures.aag.metaonesdk.components.button.M1Button

/**
 * SignatureIntroFragment introduces the signature creation experience.
 *
 * Shows the intro screen with a button to start creating a signature
 * and a back arrow in the header; both are reported to the listener.
 */
class SignatureIntroFragment : Fragment() {

    /** Callback interface for the signature intro flow. */
    interface SignatureIntroListener {
        fun onSignatureRequested()
        fun onBackPressed()
    }

    /** Listener for intro flow navigation events. */
    private var listener: SignatureIntroListener? = null

    /**
     * Registers a listener for intro navigation events.
     * @param listener SignatureIntroListener to receive callbacks.
     */
    fun setListener(listener: SignatureIntroListener) {
        // The listener is only held here, and a later call replaces it. Until this is called,
        // clicks on either button do nothing.
        this.listener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_signature_intro, container, false)
        val btnWalkthrough = view.findViewById<M1Button>(R.id.createSignatureBtn)
        btnWalkthrough.setOnClickListener {
            // The safe call means a click that comes before setListener is dropped without error.
            listener?.onSignatureRequested()
        }
        // Setup header view
        setupHeader(view)
        return view
    }

    fun setupHeader(view: View) {
        val context = requireContext()
        val headerViewContainer = view.findViewById<FrameLayout>(R.id.header_view_container)
        val headerView = HeaderView(context)
        headerViewContainer.addView(headerView)
        // The layout is inflated with no parent, so it gets no layout params until the header
        // adopts it through setLeftView.
        val backButtonWrapper = LayoutInflater.from(context).inflate(R.layout.go_back_arrow_button, null) as FrameLayout
        val backArrow = backButtonWrapper.findViewById<ImageView>(R.id.arrow_left_button)
        // If the layout has no arrow_left_button, no handler is bound and the header still shows
        // the wrapper.
        backArrow?.setOnClickListener { listener?.onBackPressed() }
        headerView.setLeftView(backButtonWrapper)
    }
}
