/*
 * Draws a pill badge from a Builder's colour, texts, paddings and stroke width. build() hands the
 * Builder to the private constructor, which measures both texts once with an 11sp paint. The
 * intrinsic sizes add the measured text to the paddings and to twice the stroke width. draw()
 * fills the bounds as a pill and writes text1 in white. It then writes text2 in white or, for the
 * complementary type, in the badge colour on a white inner pill.
 */
package badge

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.content.res.Resources
import android.util.TypedValue

/**
 * A badge in [badgeColor] showing [text1] then [text2]. With [TYPE_WITH_TWO_TEXT_COMPLEMENTARY],
 * the second text stands in the badge colour on a white box; otherwise both are white.
 */
class BadgeDrawable private constructor(private val builder: Builder) : Drawable() {
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, Resources.getSystem().displayMetrics)
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Measured once here; the Builder's texts cannot change after build(), so draw() reuses these
     * widths.
     */
    private val width1 = textPaint.measureText(builder.text1)
    private val width2 = textPaint.measureText(builder.text2)
    private val textHeight = textPaint.fontMetrics.let { it.descent - it.ascent }

    /**
     * The stroke counts on both sides. Example: paddings 8 and 8, gap 6, widths 20 and 30 and
     * stroke 2 give 8+20+6+30+8+4 = 76, truncated by toInt().
     */
    override fun getIntrinsicWidth() =
        (builder.paddingLeft + width1 + builder.paddingBetween + width2 + builder.paddingRight + 2 * builder.strokeWidth).toInt()

    override fun getIntrinsicHeight() = (builder.paddingTop + textHeight + builder.paddingBottom + 2 * builder.strokeWidth).toInt()

    override fun draw(canvas: Canvas) {
        val box = RectF(bounds)
        // A corner radius of half the height makes both ends fully round.
        val radius = box.height() / 2
        fillPaint.color = builder.badgeColor
        canvas.drawRoundRect(box, radius, radius, fillPaint)
        // Centres the text vertically; ascent is negative. With centerY 20, ascent -10 and descent
        // 3, the baseline is 20 - (-7)/2 = 23.5.
        val baseline = box.centerY() - (textPaint.fontMetrics.ascent + textPaint.fontMetrics.descent) / 2
        var x = box.left + builder.strokeWidth + builder.paddingLeft
        textPaint.color = Color.WHITE
        canvas.drawText(builder.text1, x, baseline, textPaint)
        x += width1 + builder.paddingBetween
        if (builder.type == TYPE_WITH_TWO_TEXT_COMPLEMENTARY) {
            // The box starts halfway into the gap before text2 and is inset by strokeWidth on the
            // top, right and bottom, leaving a rim of badge colour around the white box.
            val inner = RectF(x - builder.paddingBetween / 2, box.top + builder.strokeWidth, box.right - builder.strokeWidth, box.bottom - builder.strokeWidth)
            fillPaint.color = Color.WHITE
            canvas.drawRoundRect(inner, inner.height() / 2, inner.height() / 2, fillPaint)
            // Set after text1 is drawn, so only text2 takes the badge colour.
            textPaint.color = builder.badgeColor
        }
        canvas.drawText(builder.text2, x, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        fillPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
        fillPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    class Builder {
        internal var type = TYPE_WITH_TWO_TEXT
        internal var badgeColor = Color.BLACK
        internal var text1 = ""
        internal var text2 = ""
        internal var paddingLeft = 0f
        internal var paddingTop = 0f
        internal var paddingRight = 0f
        internal var paddingBottom = 0f
        internal var paddingBetween = 0f
        internal var strokeWidth = 0

        fun type(type: Int) = apply { this.type = type }
        fun badgeColor(color: Int) = apply { badgeColor = color }
        fun text1(text: String) = apply { text1 = text }
        fun text2(text: String) = apply { text2 = text }
        fun padding(left: Float, top: Float, right: Float, bottom: Float, between: Float) = apply {
            paddingLeft = left; paddingTop = top; paddingRight = right; paddingBottom = bottom; paddingBetween = between
        }
        fun strokeWidth(width: Int) = apply { strokeWidth = width }
        fun build() = BadgeDrawable(this)
    }

    companion object {
        const val TYPE_WITH_TWO_TEXT = 4
        const val TYPE_WITH_TWO_TEXT_COMPLEMENTARY = 8
    }
}
