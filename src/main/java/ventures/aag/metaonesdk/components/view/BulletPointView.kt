/*
 * Shows six pin markers that fill as a code is typed and empty as it is erased. The pins are
 * looked up from an inflated layout into the pin array, which the other methods walk.
 * selectNextPin marks the first free pin and deselectLastPin clears the last marked one, each with
 * a background swap and an animation. resetPins clears every pin at once with no animation.
 */
package ventures.aag.metaonesdk.components.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import ventures.aag.metaonesdk.R

class BulletPointView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var codeLength = 6
    /**
     * Fixed at 5 when the view is built; a later change to codeLength does not move it.
     */
    private val lastIndex = codeLength - 1

    var pinView: View
    var pin1: View
    var pin2: View
    var pin3: View
    var pin4: View
    var pin5: View
    var pin6: View
    var pin: Array<View?> = arrayOfNulls(6)

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.bullet_point, this, true)

        pin1 = view.findViewById(R.id.pin_1)
        pin2 = view.findViewById(R.id.pin_2)
        pin3 = view.findViewById(R.id.pin_3)
        pin4 = view.findViewById(R.id.pin_4)
        pin5 = view.findViewById(R.id.pin_5)
        pin6 = view.findViewById(R.id.pin_6)
        pinView = view.findViewById(R.id.pin_view)
        pin = arrayOf(pin1, pin2, pin3, pin4, pin5, pin6)
    }

    /**
     * With pins 0 to 2 marked, pin 3 is marked; with all six marked, nothing changes.
     */
    fun selectNextPin() {
        for (i in 0..lastIndex) {
            val current = pin[i]!!
            if (!current.isSelected) {
                current.isSelected = true
                current.setBackgroundResource(R.drawable.pin_active)
                current.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pin_enter))
                break
            }
        }
    }

    /**
     * With pins 0 to 3 marked, pin 3 is cleared; with none marked, nothing changes.
     */
    fun deselectLastPin() {
        for (i in lastIndex downTo 0) {
            val current = pin[i]!!
            if (current.isSelected) {
                current.isSelected = false
                current.setBackgroundResource(R.drawable.pin_inactive)
                current.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pin_remove))
                break
            }
        }
    }

    fun resetPins() {
        for (item in pin) {
            val current = item!!
            current.isSelected = false
            current.isEnabled = true
            current.setBackgroundResource(R.drawable.pin_inactive)
        }
    }
}
