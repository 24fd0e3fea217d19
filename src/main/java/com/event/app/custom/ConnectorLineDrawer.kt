package com.event.app.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import com.event.app.R
import com.event.app.utility.Utils

/**
 * Helper to draw a vertical connector line.
 */
class ConnectorLineDrawer(context: Context) {

    private val paint: Paint
    private val line: RectF

    init {
        paint = Paint()
        paint.color = ResourcesCompat.getColor(context.resources, R.color.colorPrimary, null)
        line = RectF()
    }

    /**
     * This must run before draw, because until then the rectangle is empty. The line is 1 dp wide
     * from x = 35 px and runs from 40 dp down to the given height. The width argument is not used.
     */
    fun adjust(context: Context, width: Int, height: Int) {
        line.left = 35F

        line.right = 35F + Utils.dp2px(context.resources, 1f)
        line.top = Utils.dp2px(context.resources, 40f)
        line.bottom = height.toFloat()
    }

    fun draw(canvas: Canvas) {
        canvas.drawRect(line, paint)
    }
}
