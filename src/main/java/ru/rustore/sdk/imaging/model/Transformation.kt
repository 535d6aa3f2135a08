package ru.rustore.sdk.imaging.model

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

/** A change made to a loaded image before it is shown. */
public fun interface Transformation {
    public fun transform(source: Bitmap): Bitmap

    public companion object {
        /** Clips the image to a rectangle with corners of the given radius in pixels. */
        public fun roundedCorners(radius: Float): Transformation = Transformation { source ->
            val out = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            }
            Canvas(out).drawRoundRect(RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()), radius, radius, paint)
            out
        }
    }
}
