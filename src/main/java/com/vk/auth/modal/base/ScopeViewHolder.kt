/*
 * Builds the text of a terms item's scope list and decides how many scopes it names and how many
 * lines the description gets, so that the text fits. bindScope lets the parent bind first, then
 * works inside runOnLayout, because it needs description.width. It tries candidate strings from
 * formatScopeText against TextFitter in a fixed order. formatScopeText also stores each string it
 * builds in text, so the winning branch shows the string its own condition just built.
 */
package com.vk.auth.modal.base

import android.text.SpannableStringBuilder
import android.view.ViewGroup
import com.vk.auth.common.AuthStrings
import com.vk.auth.ui.TextFitter
import com.vk.core.extensions.normalizeText
import com.vk.core.extensions.runOnLayout

class ScopeViewHolder(override val container: ViewGroup) :
    RationaleRequest(container) {

    private val textLimiter by lazy { TextFitter }
    /**
     * Holds the string last built by formatScopeText. Each branch below displays it and relies on
     * its condition having just rebuilt it.
     */
    private var text = ""
    private val firstLineLimit = 2
    private val secondLineLimit = 1

    fun bindScope(scope: QrAuthItem.TermsItem, isQrScope: Boolean) {
        super.bind(scope, isQrScope)
        description.runOnLayout {
            // Compared only against firstLineLimit. With three scopes this is true, so every
            // candidate ends with the more suffix except the final fallback.
            val mustShortTextWithMore = scope.scopes.size > firstLineLimit

            // Picks the first combination of scope count and line count whose text fits the view width
            when {
                textLimiter.fits(
                    formatScopeText(firstLineLimit, scope.scopes, mustShortTextWithMore),
                    compactLines(),
                    description.width.toFloat(),
                    description.paint
                ) -> {
                    description.setLines(compactLines())
                    description.maxLines = compactLines()
                    description.text = text
                }
                textLimiter.fits(
                    formatScopeText(firstLineLimit, scope.scopes, mustShortTextWithMore),
                    expandedLines(),
                    description.width.toFloat(),
                    description.paint
                ) -> {
                    description.setLines(expandedLines())
                    description.maxLines = expandedLines()
                    description.text = text
                }
                textLimiter.fits(
                    formatScopeText(secondLineLimit, scope.scopes, mustShortTextWithMore),
                    compactLines(),
                    description.width.toFloat(),
                    description.paint
                ) -> {
                    description.setLines(compactLines())
                    description.maxLines = compactLines()
                    description.text = text
                }
                else -> {
                    // The return value is unused here. The call only refreshes text, building it
                    // with one scope and no suffix.
                    formatScopeText(secondLineLimit, scope.scopes, false)
                    description.setLines(compactLines())
                    description.maxLines = compactLines()
                    description.text = text
                }
            }
        }
    }

    private fun formatScopeText(firstLineLimit: Int, scopes: List<String>, mustTextWithMore: Boolean): String = normalizeText(SpannableStringBuilder().apply {
        // Example with scopes A, B, C and a limit of 2: joinToString emits two formatted items,
        // then a separator before it stops at the third. With the empty truncation marker this
        // gives "A, B, ". A limit of 1 gives "A, ".
        append(scopes.joinToString(separator = ", ", prefix = "", limit = firstLineLimit, truncated = "", transform = ScopeItemFormatter))
        if (mustTextWithMore) {
            append(container.context.getString(AuthStrings.moreSuffix))
        }
    }.toString()).also { text = it }

}
