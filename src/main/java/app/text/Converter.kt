package app.text

/** Converts a font size between scaled pixels (sp) and density-independent pixels (dp). */
interface Converter {
    fun toSp(dp: Float): Float

    fun toDp(sp: Float): Float
}
