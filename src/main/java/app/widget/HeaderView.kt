/*
 * A FrameLayout that inflates the header layout into itself and exposes left, center and right
 * slots. Each setter empties its slot before adding the given view, so a slot holds only the view
 * set last.
 */
package app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import ventures.aag.metaonesdk.R

class HeaderView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * JvmField exposes each slot to Java as a plain public field, with no getter.
     */
    @JvmField
    val leftPlaceholder: FrameLayout
    @JvmField
    val centerPlaceholder: FrameLayout
    @JvmField
    val rightPlaceholder: FrameLayout

    init {
        val inflater = LayoutInflater.from(context)
        // Inflating with attachToRoot set to true adds the layout's views directly under this
        // view.
        inflater.inflate(R.layout.header_view, this, true)

        leftPlaceholder = findViewById(R.id.header_left_placeholder)
        centerPlaceholder = findViewById(R.id.header_center_placeholder)
        rightPlaceholder = findViewById(R.id.header_right_placeholder)
    }

    fun setLeftView(view: FrameLayout) {
        // Clearing first keeps repeated calls from stacking views in the same slot.
        leftPlaceholder.removeAllViews()
        leftPlaceholder.addView(view)
    }

    fun setCenterView(view: FrameLayout) {
        centerPlaceholder.removeAllViews()
        centerPlaceholder.addView(view)
    }

    fun setRightView(view: FrameLayout) {
        rightPlaceholder.removeAllViews()
        rightPlaceholder.addView(view)
    }
}
