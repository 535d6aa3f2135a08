package theme

/**
 * The parcelizers' name for the palette that [YooColors] holds.
 */
typealias AppColors = YooColors
