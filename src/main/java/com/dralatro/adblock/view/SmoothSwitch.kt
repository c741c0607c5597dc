package com.dralatro.adblock.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * On: green track, knob on the right. Off: grey track, knob on the left. It takes no touches: the
 * row around it decides when it toggles.
 */
class SmoothSwitch(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(smoothSwitch: SmoothSwitch?, checked: Boolean)
    }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mArgbEvaluator = ArgbEvaluator()
    private var mListener: OnCheckedChangeListener? = null
    private var mAnimator: ValueAnimator? = null

    // Knob position, 0 at the left (off) to 1 at the right (on)
    private var mProgress = 0f

    /**
     * Setting it moves the knob at once and does not notify the listener.
     */
    var isChecked = false
        set(checked) {
            if (field == checked) {
                return
            }
            mAnimator?.cancel()
            field = checked
            mProgress = if (checked) 1f else 0f
            invalidate()
        }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        mListener = listener
    }

    /**
     * Flips the state, slides the knob when animate is true, and notifies the listener.
     */
    fun toggle(animate: Boolean) {
        mAnimator?.cancel()
        isChecked = !isChecked
        if (animate) {
            mAnimator = ValueAnimator.ofFloat(1f - mProgress, mProgress).apply {
                duration = 200
                addUpdateListener {
                    mProgress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        }
        mListener?.onCheckedChanged(this, isChecked)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((48 * density).toInt(), widthMeasureSpec),
            resolveSize((28 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        val radius = h / 2
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        mPaint.color = mArgbEvaluator.evaluate(mProgress, OFF_COLOR, ON_COLOR) as Int
        canvas.drawRoundRect(left, top, left + w, top + h, radius, radius, mPaint)
        mPaint.color = Color.WHITE
        val knobX = left + radius + (w - 2 * radius) * mProgress
        canvas.drawCircle(knobX, top + radius, radius * 0.8f, mPaint)
    }

    private companion object {
        const val OFF_COLOR = 0xFFBDBDBD.toInt()
        const val ON_COLOR = 0xFF4CAF50.toInt()
    }
}
