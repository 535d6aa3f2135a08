/*
 * Private string keys for the decision-source, country-code and availability fields.
 */
package games.my.mrgs.billing.internal;

import org.jetbrains.annotations.NotNull;

public final class BillingKeys {

	@NotNull
	private static final String DECISION_SOURCE_KEY = "decisionSource";

	@NotNull
	private static final String COUNTRY_CODE_KEY = "countryCode";

	@NotNull
	private static final String AVAILABLE_KEY = "available";

}
