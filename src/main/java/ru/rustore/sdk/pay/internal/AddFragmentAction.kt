/*
 * Adds a payment fragment to the payment container inside a fragment transaction, after the router
 * has configured that transaction; the fragment is tagged by its class's simple name.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.FragmentTransaction
import ru.rustore.sdk.pay.R

internal class AddFragmentAction(
    private val router: PaymentRouter,
    private val fragment: PaymentFragment,
) : (FragmentTransaction) -> Unit {
    override fun invoke(transaction: FragmentTransaction) {
        router.configureTransaction(transaction)
        transaction.add(
            R.id.sdk_pay_pay_container,
            fragment,
            PaymentFragment::class.java.simpleName
        )
    }
}
