/*
 * A full-size FrameLayout overlay that dims everything except a rounded cutout around a target
 * view. It shows a bubble with a title, a description, next and skip buttons, and a triangle arrow
 * pointing at the target. show() stores the target and listener, sets the text, and then posts a
 * layout step. That step turns screen coordinates into overlay-relative margins for the bubble and
 * highlight, then redraws. onDraw works out the target position again on each draw. The buttons
 * only forward to the listener, so the caller moves between steps.
 */
package com.elralio.alarm.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elralio.alarm.R

class GuideOverlayView(
    context: Context
) : FrameLayout(context) {

    /**
     * Called by the bubble's next and skip buttons; before show() sets a listener, clicks do
     * nothing.
     */
    interface OnGuideListener {
        fun onNext()
        fun onSkip()
    }

    private var highlightView: View? = null
    private var bubble: View? = null
    private var bubbleTitle: TextView? = null
    private var bubbleDesc: TextView? = null

    /**
     * Black with partial alpha, so the content under the mask stays faintly visible.
     */
    private val maskPaint = Paint().apply {
        color = Color.parseColor("#B3000000")
        isAntiAlias = true
    }

    private val arrowPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    init {
        // FrameLayout skips onDraw by default; this lets the mask and arrow be drawn.
        setWillNotDraw(false)

        // 高亮框
        highlightView = View(context).apply {
            setBackgroundResource(R.drawable.bg_guide_highlight)
            visibility = View.GONE
        }
        addView(highlightView)

        // 气泡
        val bubbleView = LayoutInflater.from(context)
            .inflate(R.layout.view_guide_overlay, this, false)
        bubble = bubbleView
        addView(bubbleView)
        bubbleTitle = bubbleView.findViewById(R.id.guideTitle)
        bubbleDesc = bubbleView.findViewById(R.id.guideDesc)

        bubbleView.findViewById<TextView>(R.id.guideNextBtn)?.setOnClickListener {
            listener?.onNext()
        }
        bubbleView.findViewById<TextView>(R.id.guideSkipBtn)?.setOnClickListener {
            listener?.onSkip()
        }
    }

    /**
     * Declared after init, but only read inside click lambdas that run later, so the order of
     * initialisation does not matter.
     */
    private var listener: OnGuideListener? = null
    private var targetView: View? = null

    fun show(target: View, title: String, description: String, listener: OnGuideListener) {
        this.targetView = target
        this.listener = listener

        bubbleTitle?.text = title
        bubbleDesc?.text = description

        // Posting waits for layout, so width, height and the bubble's height are real values and
        // not zero.
        post {
            positionBubble()
            positionHighlight()
            invalidate()
        }
    }

    private fun positionHighlight() {
        val target = targetView ?: return
        val hl = highlightView ?: return

        val loc = IntArray(2)
        target.getLocationOnScreen(loc)
        val rootLoc = IntArray(2)
        this.getLocationOnScreen(rootLoc)
        // The 6dp padding on each side matches the extra 12dp of size. For example, at density 2
        // with the target at x=100 in the overlay, left becomes 88 and the width becomes target
        // width plus 24.
        val padding = dp(6)
        val left = loc[0] - rootLoc[0] - padding
        val top = loc[1] - rootLoc[1] - padding

        val lp = hl.layoutParams as LayoutParams
        lp.width = target.width + dp(12)
        lp.height = target.height + dp(12)
        lp.leftMargin = left
        lp.topMargin = top
        hl.layoutParams = lp
        hl.visibility = View.VISIBLE
    }

    private fun positionBubble() {
        val target = targetView ?: return
        val b = bubble ?: return

        val loc = IntArray(2)
        target.getLocationOnScreen(loc)
        val rootLoc = IntArray(2)
        this.getLocationOnScreen(rootLoc)
        val targetLeft = loc[0] - rootLoc[0]
        val targetCenterX = targetLeft + target.width / 2
        val targetTop = loc[1] - rootLoc[1]
        val targetBottom = targetTop + target.height

        // 气泡左右边距 28dp
        val hPad = dp(28)
        val bw = width - hPad * 2

        // 目标下方空间足够时气泡放在目标下方，否则放在上方
        val showBelow = (targetBottom + b.height + dp(40)) < height

        val top = if (showBelow) targetBottom + dp(24) else targetTop - b.height - dp(24)

        val lp = b.layoutParams as LayoutParams
        lp.width = bw
        // Keeps a bubble above a target near the top edge at least 8dp inside the overlay.
        lp.topMargin = top.coerceAtLeast(dp(8))
        lp.leftMargin = hPad
        lp.rightMargin = hPad
        b.layoutParams = lp
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val target = targetView ?: return
        val b = bubble ?: return

        val loc = IntArray(2)
        target.getLocationOnScreen(loc)
        val rootLoc = IntArray(2)
        getLocationOnScreen(rootLoc)
        val targetLeft = (loc[0] - rootLoc[0]).toFloat()
        val targetTop = (loc[1] - rootLoc[1]).toFloat()
        val targetRight = targetLeft + target.width
        val targetBottom = targetTop + target.height
        val pad = dp(6)

        // 遮罩
        val path = Path()
        // The outer rectangle is clockwise and the inner rounded rectangle is counter-clockwise.
        // Under the default winding fill they cancel, which cuts the hole over the target.
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        path.addRoundRect(
            targetLeft - pad, targetTop - pad,
            targetRight + pad, targetBottom + pad,
            dp(10).toFloat(), dp(10).toFloat(), Path.Direction.CCW
        )
        canvas.drawPath(path, maskPaint)

        // 气泡箭头 - 朝向目标
        val bTop = b.top.toFloat()
        val bBottom = b.bottom.toFloat()
        // The arrow follows the target's centre but stays 40dp in from the bubble's edges.
        val arrowX = (targetLeft + target.width / 2).coerceIn(
            b.left.toFloat() + dp(40), b.right.toFloat() - dp(40)
        )
        val arrowSize = dp(10)

        val arrowPath = Path()
        // The direction comes from the bubble's laid-out top, not from showBelow, so the arrow
        // matches where the bubble actually ended up.
        if (bTop > targetBottom) {
            // 气泡在目标下方，箭头朝上
            arrowPath.moveTo(arrowX - arrowSize, bTop)
            arrowPath.lineTo(arrowX + arrowSize, bTop)
            arrowPath.lineTo(arrowX, targetBottom + pad)
        } else {
            // 气泡在目标上方，箭头朝下
            arrowPath.moveTo(arrowX - arrowSize, bBottom)
            arrowPath.lineTo(arrowX + arrowSize, bBottom)
            arrowPath.lineTo(arrowX, targetTop - pad)
        }
        arrowPath.close()
        canvas.drawPath(arrowPath, arrowPaint)
    }

    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density).toInt()
}
