/*
 * Rewrites hosts through a fixed table built lazily from two pairs of gateway URLs. Each pair maps
 * the api-m host to the api host, and a pair is kept only if both hosts parse and differ. mapUrl
 * swaps in the replacement for the first matching key and makes sure the result contains a slash.
 */
package ru.rustore.sdk.pay.internal

import java.net.URL

internal class FallbackHostsResolver internal constructor(
    private val fallbackHostsBuildConfigProvider: BuildConfigProvider,
) {

    private val hostMappings: Map<String, String> by lazy {
        buildMap {
            val preprodTestingHost = extractHost("https://api-m.payments.example/product-catalog-gateway/")
            val corporateHost = extractHost("https://api.payments.example/product-catalog-gateway/")
            if (preprodTestingHost != null && corporateHost != null && preprodTestingHost != corporateHost) {
                put(preprodTestingHost, corporateHost)
            }

            val preprodHost = extractHost("https://api-m.payments.example/")
            val corporateCorebusHost = extractHost("https://api.payments.example/")
            if (preprodHost != null && corporateCorebusHost != null && preprodHost != corporateCorebusHost) {
                put(preprodHost, corporateCorebusHost)
            }
        }
    }

    fun mapUrl(host: String): String {
        // A match needs the input to begin with the bare host, so an input starting with a scheme
        // is not rewritten. replace changes every occurrence of the key, not only the leading one.
        val newUrl = hostMappings.entries.find {
            host.startsWith(it.key)
        }?.let { host.replace(it.key, it.value) } ?: host

        // For example, "api-m.payments.example" becomes "api.payments.example", and because it has
        // no slash, "/" is added at the end.
        return if (newUrl.contains("/")) {
            newUrl
        } else {
            "$newUrl/"
        }
    }

    private companion object {

        /**
         * Returns null for a malformed URL and for one whose host is empty, so that pair is left
         * out of the table.
         */
        fun extractHost(url: String): String? {
            return runCatching { URL(url).host }.getOrNull()?.takeIf { it.isNotEmpty() }
        }
    }
}
