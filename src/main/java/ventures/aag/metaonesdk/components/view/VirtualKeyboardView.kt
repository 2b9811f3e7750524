/*
 * Ten digit keys, a left button and a delete button build a numeric code of codeLength digits in
 * selected, with index at the last filled slot. Every digit, left or delete press emits "Next" on
 * its own subject, and codeSubject emits the joined digits when the last slot is filled. reset
 * sizes selected and hides the delete button. It runs at the end of init, and a change to
 * codeLength needs it again.
 */
package ventures.aag.metaonesdk.components.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.widget.TrimLastCharFunction
import io.reactivex.rxjava3.subjects.PublishSubject
import ventures.aag.metaonesdk.R

class VirtualKeyboardView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Fires on every digit press, even one past the last slot, before the digit is stored.
     */
    @JvmField
    var digitEnteredSubject: PublishSubject<String> = PublishSubject.create()

    @JvmField
    var leftButtonSubject: PublishSubject<String> = PublishSubject.create()

    @JvmField
    var deleteSubject: PublishSubject<String> = PublishSubject.create()

    @JvmField
    var codeSubject: PublishSubject<String> = PublishSubject.create()

    lateinit var rightButton: ImageView

    var codeLength = 6
    /**
     * -1 means no digit yet; it can pass codeLength - 1 when more digits are pressed than there
     * are slots.
     */
    var index = -1
    /**
     * One digit per slot; deleted and unfilled slots hold 0.
     */
    lateinit var selected: IntArray

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.virtual_keyboard_view, this, true).apply {

            findViewById<View>(R.id.key0).setOnClickListener(::onKey0Clicked)
            findViewById<View>(R.id.key1).setOnClickListener(::onKey1Clicked)
            findViewById<View>(R.id.key2).setOnClickListener(::onKey2Clicked)
            findViewById<View>(R.id.key3).setOnClickListener(::onKey3Clicked)
            findViewById<View>(R.id.key4).setOnClickListener(::onKey4Clicked)
            findViewById<View>(R.id.key5).setOnClickListener(::onKey5Clicked)
            findViewById<View>(R.id.key6).setOnClickListener(::onKey6Clicked)
            findViewById<View>(R.id.key7).setOnClickListener(::onKey7Clicked)
            findViewById<View>(R.id.key8).setOnClickListener(::onKey8Clicked)
            findViewById<View>(R.id.key9).setOnClickListener(::onKey9Clicked)
            findViewById<View>(R.id.left_btn).setOnClickListener(::onLeftButtonClicked)

            rightButton = findViewById(R.id.right_btn)
            rightButton.setOnClickListener(::onRightButtonClicked)
        }
        // Has to follow the inflation, since reset sets rightButton's visibility.
        reset()
    }

    private fun onKey0Clicked(view: View) = enterDigit(0)
    private fun onKey1Clicked(view: View) = enterDigit(1)
    private fun onKey2Clicked(view: View) = enterDigit(2)
    private fun onKey3Clicked(view: View) = enterDigit(3)
    private fun onKey4Clicked(view: View) = enterDigit(4)
    private fun onKey5Clicked(view: View) = enterDigit(5)
    private fun onKey6Clicked(view: View) = enterDigit(6)
    private fun onKey7Clicked(view: View) = enterDigit(7)
    private fun onKey8Clicked(view: View) = enterDigit(8)
    private fun onKey9Clicked(view: View) = enterDigit(9)

    private fun onLeftButtonClicked(view: View) {
        leftButtonSubject.onNext("Next")
    }

    private fun onRightButtonClicked(view: View) {
        // The delete button is shown only when index >= 0, so at least one digit exists here;
        // digits typed past the last slot were never stored.
        deleteSubject.onNext("Next")
        if (index < codeLength) selected[index] = 0
        index--
        codeSubject.map(TrimLastCharFunction)
        rightButton.visibility = if (index >= 0) VISIBLE else GONE
    }

    /**
     * A new array is created each time, so a change to codeLength takes effect only after reset().
     * With no digits left, the delete button hides.
     */
    fun reset() {
        index = -1
        selected = IntArray(codeLength)
        rightButton.visibility = GONE
    }

    /**
     * With codeLength 6, the sixth press moves index to 5, stores the digit and emits the code,
     * such as "123456". A seventh press moves index to 6, stores nothing and emits no code.
     * Deleting and retyping the last digit emits the code again.
     */
    fun enterDigit(digit: Int) {
        index++
        digitEnteredSubject.onNext("Next")
        if (index < codeLength) {
            selected[index] = digit
        }
        // Emit the full code once the last digit has been entered
        if (index == codeLength - 1) {
            val sb = StringBuilder()
            for (s in selected) {
                sb.append(s)
            }
            codeSubject.onNext(sb.toString())
        }
        // Shown whenever at least one press is counted, including presses past the last slot.
        rightButton.visibility = if (index >= 0) VISIBLE else GONE
    }
}
