/*
 * Bundles the analytics parameters factory and the sender so both are passed as one value.
 */
package ru.rustore.sdk.pay.internal

internal class AnalyticsDependencies(
    val generalAnalyticsParametersFactory: GeneralAnalyticsParametersFactory,
    val analyticsSender: AnalyticsSender,
)
