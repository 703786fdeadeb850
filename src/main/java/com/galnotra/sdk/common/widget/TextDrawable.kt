/*
 * Measures the text once, at construction, and uses that box both as the intrinsic size and as the
 * offset for drawing.
 */
package com.galnotra.sdk.common.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * 把一行文字画成 Drawable，固有宽高即文字的大小
 */
class TextDrawable(private val text: String, textSizePx: Float, color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = textSizePx
        this.color = color
    }
    /**
     * The measured box is relative to the baseline, so its top is usually negative.
     */
    private val textBounds = Rect().also { paint.getTextBounds(text, 0, text.length, it) }

    override fun draw(canvas: Canvas) {
        // Subtracting the box's left and top moves the text's ink to the bounds' top-left corner.
        // Example: with bounds at (0, 0) and a box top of -20, the baseline is drawn at y = 20.
        canvas.drawText(text, bounds.left.toFloat() - textBounds.left, bounds.top.toFloat() - textBounds.top, paint)
    }

    override fun getIntrinsicWidth(): Int = textBounds.width()

    override fun getIntrinsicHeight(): Int = textBounds.height()

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
