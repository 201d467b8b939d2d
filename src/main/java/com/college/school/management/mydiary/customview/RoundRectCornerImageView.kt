/*
 * Draws its image clipped to a rounded rectangle with a fixed corner radius of 18. Every
 * constructor sets the radius and creates one Path, and onDraw reuses that Path by resetting and
 * refilling it before it clips.
 */
package com.college.school.management.mydiary.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class RoundRectCornerImageView : ImageView {
    private val radius: Float
    private var path: Path? = null
    private var rect: RectF? = null

    constructor(context: Context) : super(context) {
        radius = 18.0f
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        radius = 18.0f
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        radius = 18.0f
        init()
    }

    private fun init() {
        path = Path()
    }

    override fun onDraw(canvas: Canvas) {
        // Rect and path are rebuilt each draw to follow the view's current width and height.
        rect = RectF(0f, 0f, this.width.toFloat(), this.height.toFloat())
        path!!.reset()
        path!!.addRoundRect(rect, radius, radius, Path.Direction.CW)
        // Clipping has to come before super.onDraw so the image is drawn only inside the rounded
        // shape. If it came after, the corners would stay square.
        canvas.clipPath(path!!)
        super.onDraw(canvas)
    }
}
