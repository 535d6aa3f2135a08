package theme

/**
 * Holds all theme color palette properties in one place.
 *
 * @property type       Type colors.
 * @property background Background colors.
 * @property theme      Theme palette.
 */
data class YooColors(
    val type: TypeColors,
    val background: Background,
    val theme: PanelMetrics,
) {
    /**
     * Default pairs the light type colors with default sets; Alternate pairs the dark ones with
     * alternate sets.
     */
    companion object {
        val Default = YooColors(TypeColors.light, Background.default, PanelMetrics.default)
        val Alternate = YooColors(TypeColors.dark, Background.alternate, PanelMetrics.alternate)
    }
}
