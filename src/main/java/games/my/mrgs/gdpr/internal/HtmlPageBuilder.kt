/*
 * Produces the final consent-page HTML from a template. build first replaces each known $GDPR_...$
 * placeholder with text from the Localization, when one is given. applyAppId then tags the listed
 * legal links with the project id and optionally rewrites default URLs. Without a Localization the
 * placeholders stay in the page as they are, but the app-id step still runs.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.utils.MRGSStringUtils

internal class HtmlPageBuilder(
    private val projectId: String,
    private val publisher: String,
    private val html: String,
    private val defaultUrl: String?,
    private val localization: Localization?
) {

    fun build(): String {
        var result = html
        localization?.let { nonnullLang ->
            PlaceHolder.values().forEach { placeHolder ->
                if (result.contains(placeHolder.placeholder)) {
                    // For Korean the text is wrapped in an unstyled-margin paragraph with
                    // word-break keep-all, which stops lines from breaking inside words; other
                    // languages insert the text as is.
                    result = result.replace(placeHolder.placeholder, resolveText(placeHolder, nonnullLang).let { text ->
                        return@let when (nonnullLang.language) {
                            "ko" -> "<p style=\"word-break: keep-all; margin: 0; padding: 0;\">$text</p>"
                            else -> text
                        }
                    })
                }
            }
        }
        return applyAppId(result)
    }

    private fun resolveText(holder: PlaceHolder, localization: Localization): String {
        return when (holder) {
            PlaceHolder.HEADER -> localization.header
            PlaceHolder.UPDATE_HEADER -> localization.updateHeader
            PlaceHolder.TEXT -> localization.text
            PlaceHolder.UPDATE_TEXT -> localization.updateText
            PlaceHolder.UPDATE_CHECKBOX -> localization.updateCheckBox
            PlaceHolder.ADVERTISING_TEXT -> localization.advertisingText
            PlaceHolder.ADVERTISING_CHECK_BOX -> localization.advertisingCheckBox
            PlaceHolder.SUBMIT_BUTTON -> localization.submitButton
            PlaceHolder.CONTINUE_BUTTON -> localization.continueButton
            // The publisher name is trimmed and put in place of $GDPR_PUBLISHER$ inside the
            // localized text before that text fills the page.
            PlaceHolder.PUBLISHER_UPDATE_TEXT -> localization
                .publisherUpdateText
                .replace("\$GDPR_PUBLISHER\$", publisher.trim())
        }
    }

    private fun applyAppId(html: String): String {
        // With no project id or an empty page, neither link tagging nor default-URL rewriting
        // happens.
        if (projectId.isEmpty()) return html
        if (html.isEmpty()) return html

        var newHtml: String = html

        URLs.forEach { url ->
            val option = "appId=$projectId"

            // A link that already has a query gets appId inserted first, e.g. url?lang=en becomes
            // url?appId=42&lang=en.
            if (newHtml.contains("$url?")) {
                newHtml = newHtml.replace("$url?", "$url?$option&")
            }
            // A bare quoted link gets a new query, e.g. "url" becomes "url?appId=42"; both checks
            // can apply to the same url in one pass.
            if (newHtml.contains("\"$url\"")) {
                newHtml = newHtml.replace("\"$url\"", "\"${url}?$option\"")
            }
        }

        if (!defaultUrl.isNullOrEmpty()) {
            newHtml = MRGSStringUtils.replaceDefaultUrls(newHtml, defaultUrl)
        }
        return newHtml
    }

    private val URLs: List<String> = listOf(
        "https://legal.example/pub/terms.php",
        "https://legal.example/pub/privacy.php"
    )

    private enum class PlaceHolder(val placeholder: String) {
        HEADER("\$GDPR_HEADER\$"),
        UPDATE_HEADER("\$GDPR_UPDATE_HEADER\$"),
        TEXT("\$GDPR_TEXT\$"),
        UPDATE_TEXT("\$GDPR_UPDATE_TEXT\$"),
        UPDATE_CHECKBOX("\$GDPR_UPDATE_CHECK_BOX\$"),
        ADVERTISING_TEXT("\$GDPR_ADVERTISING_TEXT\$"),
        ADVERTISING_CHECK_BOX("\$GDPR_ADVERTISING_CHECK_BOX\$"),
        SUBMIT_BUTTON("\$GDPR_SUBMIT_BUTTON\$"),
        CONTINUE_BUTTON("\$GDPR_CONTINUE_BUTTON\$"),
        PUBLISHER_UPDATE_TEXT("\$GDPR_PUBLISHER_UPDATE_TEXT\$")
    }
}
