/*
 * Models a subscription's pricing phase as a closed set: no plan, or a start, standard or promo
 * plan, each of which pairs a price with an interval. The three priced variants have the same
 * shape but are distinct classes, so a start plan and a standard plan with equal fields never
 * compare equal. Each priced variant gives value equality, and its hash combines the price first
 * and then the interval.
 */
package ru.rustore.sdk.pay.internal

import ru.rustore.sdk.pay.model.Price

internal sealed interface SubscriptionPlan {

    /**
     * A single shared object stands for the case with no plan.
     */
    object EmptyPlan: SubscriptionPlan

    class StartPlan(
        val price: Price,
        val interval: SubscriptionInterval,
    ): SubscriptionPlan {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StartPlan) return false

            if (price != other.price) return false
            if (interval != other.interval) return false

            return true
        }

        /**
         * Mixes the price hash and then the interval hash with the multiplier 31, matching the
         * fields that equals checks.
         */
        override fun hashCode(): Int {
            var result = price.hashCode()
            result = 31 * result + interval.hashCode()
            return result
        }

        /**
         * The label reads Start rather than the full class name.
         */
        override fun toString(): String = "Start(price=$price, interval=$interval)"
    }

    class StandardPlan(
        val price: Price,
        val interval: SubscriptionInterval,
    ): SubscriptionPlan {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StandardPlan) return false

            if (price != other.price) return false
            if (interval != other.interval) return false

            return true
        }

        override fun hashCode(): Int {
            var result = price.hashCode()
            result = 31 * result + interval.hashCode()
            return result
        }

        override fun toString(): String = "Standard(price=$price, interval=$interval)"
    }

    class PromoPlan(
        val price: Price,
        val interval: SubscriptionInterval,
    ): SubscriptionPlan {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PromoPlan) return false

            if (price != other.price) return false
            if (interval != other.interval) return false

            return true
        }

        override fun hashCode(): Int {
            var result = price.hashCode()
            result = 31 * result + interval.hashCode()
            return result
        }

        override fun toString(): String = "Promo(price=$price, interval=$interval)"
    }
}
