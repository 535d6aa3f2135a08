package resources

import res.R

/**
 * Drawable ids the Compose views use.
 */
object Drawables {
    val clear: Int = R.drawable.ic_clear
}
