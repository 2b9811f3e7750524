/*
 * Combines a text label and a progress bar, inflated from a layout, into one button view. The
 * label can be set from the M1Button_text attribute. setLoading disables and blanks the label and
 * shows the spinner; ending loading puts the saved text back and hides the spinner.
 */
package ventures.aag.metaonesdk.components.button

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import ventures.aag.metaonesdk.R

class M1Button(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private lateinit var button: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * The label blanked while loading, put back when loading ends.
     */
    private var label: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.button, this, true)

        button = findViewById(R.id.button_label)

        attrs?.let {
            val attributes = context.obtainStyledAttributes(
                it,
                R.styleable.M1Button,
                0, 0
            )
            val textResId: Int = attributes.getResourceId(R.styleable.M1Button_text, 0)
            // Without the attribute the label keeps the layout's text.
            button.text = resources.getText(textResId, button.text)
            // The styled attributes must be recycled once they have been read.
            attributes.recycle()
        }
        progressBar = findViewById(R.id.button_progress_bar)
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            // Keeps a label that is already saved, so a second setLoading(true) does not save the
            // blank text.
            label = label ?: getButtonText()
            button.isEnabled = false
            button.text = ""
            progressBar.visibility = VISIBLE
        } else {
            button.isEnabled = true
            // If loading was never started, label is null and the current text stays.
            button.text = label ?: getButtonText()
            label = null
            progressBar.visibility = GONE
        }
    }

    fun getButtonText(): String {
        return button.text.toString()
    }

    fun setButtonText(text: String) {
        button.text = text
    }
}
