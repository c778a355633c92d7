// A small stand-in for the crystal range seek bar library widget (no registry serves that
// library): only the members this app calls, written for the app.
package com.crystal.crystalrangeseekbar.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * A track from 0 to the max value with two thumbs. Dragging a thumb moves the selected minimum or
 * maximum (never past the other thumb) and reports both, rounded to whole numbers.
 */
class CrystalRangeSeekbar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val radius = 10 * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4 * density }
    private var max = 100f
    private var minSel = 0f
    private var maxSel = 100f
    private var draggingMin = true
    private var listener: OnRangeSeekbarChangeListener? = null

    /** Sets the top of the range; the maximum thumb moves to it and the minimum stays in range. */
    fun setMaxValue(value: Float): CrystalRangeSeekbar {
        max = value.coerceAtLeast(0f)
        maxSel = max
        minSel = minSel.coerceAtMost(max)
        invalidate()
        return this
    }

    fun setOnRangeSeekbarChangeListener(listener: OnRangeSeekbarChangeListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((4 * radius).toInt(), heightMeasureSpec))
    }

    private fun xOf(value: Float) = radius + (width - 2 * radius) * (if (max > 0) value / max else 0f)

    private fun valueOf(x: Float) = ((x - radius) / (width - 2 * radius).coerceAtLeast(1f) * max).coerceIn(0f, max)

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        paint.color = 0xFFBDBDBD.toInt()
        canvas.drawLine(radius, y, width - radius, y, paint)
        paint.color = 0xFF0D47A1.toInt()
        canvas.drawLine(xOf(minSel), y, xOf(maxSel), y, paint)
        canvas.drawCircle(xOf(minSel), y, radius, paint)
        canvas.drawCircle(xOf(maxSel), y, radius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        val value = valueOf(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb is dragged; on a tie, the one that can move toward the touch.
                draggingMin = abs(value - minSel) < abs(value - maxSel) ||
                    (minSel == maxSel && value < minSel)
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {}
            else -> return true
        }
        if (draggingMin) minSel = value.coerceAtMost(maxSel) else maxSel = value.coerceAtLeast(minSel)
        invalidate()
        listener?.valueChanged(minSel.roundToLong(), maxSel.roundToLong())
        return true
    }
}
