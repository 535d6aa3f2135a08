package theme.controls

/** The palette's button colors: the scheme in components. */
typealias ButtonColors = components.ButtonColors

/** The palette's icon colors: the scheme in components. */
typealias IconColors = components.IconColors
