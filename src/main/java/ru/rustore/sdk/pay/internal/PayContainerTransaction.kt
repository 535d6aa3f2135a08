/*
 * Applied to a J_2 from the host. PaymentRouter.prepareTransaction runs on it first. Then q gets
 * the pay container id, the fragment, and the fragment's simple class name as its tag.
 */
package ru.rustore.sdk.pay.internal

import androidx.fragment.app.J_2
import ru.rustore.sdk.pay.R

internal class PayContainerTransaction(
    private val host: PaymentRouter,
    private val fragment: PayContainerFragment
): (J_2) -> Unit{
    override fun invoke(transaction: J_2) {
        PaymentRouter.prepareTransaction(host, transaction)
        transaction.q(
            R.id.sdk_pay_pay_container,
            fragment,
            PayContainerFragment::class.java.simpleName
        )
    }
}
