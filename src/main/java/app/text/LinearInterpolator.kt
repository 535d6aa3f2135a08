package app.text

/** Maps a value between two points of a curve onto the straight line through them. */
internal object LinearInterpolator {
    fun interpolate(startOutput: Float, endOutput: Float, startInput: Float, endInput: Float, value: Float): Float {
        val fraction = ((value - startInput) / (endInput - startInput)).coerceIn(0f, 1f)
        return startOutput + (endOutput - startOutput) * fraction
    }
}
