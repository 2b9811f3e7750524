/*
 * Shows in-app banner messages over the current activity. Toaster.show builds a new MessageToast,
 * then on the UI thread adds it to the content root and calls showMessage. showMessage styles the
 * inflated layout by message type, slides it in and posts a timer. The close button and that timer
 * both end in hideAfterDelay, which slides the toast out and detaches it. Each message gets its
 * own view, so several toasts can be attached at once.
 */
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ventures.aag.metaonesdk.M1Application
import ventures.aag.metaonesdk.R

class MessageToast(context: Activity) : FrameLayout(context) {
    init {
        // Inflating with attachToRoot true makes the layout's views children of this frame, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.toast, this, true)
        val close = findViewById<ImageView>(R.id.toast_close)
        close.setOnClickListener { v: View -> dismiss(this, v) }
    }

    fun showMessage(data: GlobalMessageData) {
        // The type is matched against the MessageStatus values; a type matching none of them gets
        // the same blue info style as the default status, so a misspelled type still shows.
        val (color, icon) = when (data.type) {
            MessageStatus.DefaultStatus.INSTANCE.value -> {
                Pair(R.color.blueBg, R.drawable.info)
            }

            MessageStatus.ErrorStatus.INSTANCE.value -> {
                Pair(R.color.redBg, R.drawable.error)
            }

            MessageStatus.WarningStatus.INSTANCE.value -> {
                Pair(R.color.yellowBg, R.drawable.warning)
            }

            MessageStatus.SuccessStatus.INSTANCE.value -> {
                Pair(R.color.greenBg, R.drawable.success)
            }

            MessageStatus.PendingStatus.INSTANCE.value -> {
                Pair(R.color.blueBg, R.drawable.clock)
            }

            else -> {
                Pair(R.color.blueBg, R.drawable.info)
            }
        }

        // A new shape is built on each call so the background colour keeps the rounded corners of
        // size d8.
        val shape = GradientDrawable()
        shape.shape = GradientDrawable.RECTANGLE
        shape.setColor(context.getColor(color))
        shape.cornerRadius = resources.getDimension(R.dimen.d8)

        val bgContainer = findViewById<LinearLayout>(R.id.toast_message_bg)
        bgContainer.background = shape

        val iconView = findViewById<ImageView>(R.id.toast_icon)
        iconView.setImageResource(icon)

        val textView = findViewById<TextView>(R.id.toast_message)
        textView.text = data.text

        val topDownAnim = AnimationUtils.loadAnimation(context, R.anim.msg_top_to_down)
        this.startAnimation(topDownAnim)
        this.visibility = VISIBLE

        // The no-argument Handler uses the calling thread's looper; showMessage is reached through
        // runOnUiThread, so the timer also runs on the UI thread.
        val handler = Handler()

        val timer = Runnable { hideAfterDelay(this) }

        // With visibleTime 3000 the toast hides after 3 s; with null it hides after 5000 ms.
        handler.postDelayed(timer, data.visibleTime ?: 5000)
    }

    companion object {
        var visibleCount = 0

        /**
         * The close button and the timer both end in hideAfterDelay; the toast leaves its parent,
         * which still draws the exit animation, so hiding twice does nothing more.
         */
        fun dismiss(toast: MessageToast, view: View?) {
            hideAfterDelay(toast)
        }

        /**
         * The exit animation starts before the view is set GONE and removed.
         */
        fun hideAfterDelay(toast: MessageToast) {
            val downTopAnim =
                AnimationUtils.loadAnimation(toast.context, R.anim.msg_down_to_top)
            toast.startAnimation(downTopAnim)
            toast.visibility = GONE
            (toast.parent as ViewGroup?)?.removeView(toast)
        }

        fun display(toast: MessageToast, data: GlobalMessageData) {
            toast.showMessage(data)
        }
    }

    object Toaster {
        fun show(data: GlobalMessageData) {
            // If there is no current activity, the message is dropped without being shown.
            val activity = M1Application.Accessor.getActivity()
            if (activity != null) {
                val toast = MessageToast(activity)
                val rootView = activity.findViewById<View>(android.R.id.content) as ViewGroup

                // runOnUiThread runs the block at once when already on the UI thread, and
                // otherwise posts it there.
                activity.runOnUiThread { attachAndShow(rootView, toast, data) }
            }
        }

        private fun attachAndShow(
            rootView: ViewGroup, toast: MessageToast, data: GlobalMessageData
        ) {
            // The toast is attached before display so its slide-in animation runs on a view that
            // is already in the window.
            rootView.addView(toast)
            display(toast, data)
        }
    }
}
