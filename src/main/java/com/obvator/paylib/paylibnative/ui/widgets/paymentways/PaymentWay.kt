package com.obvator.paylib.paylibnative.ui.widgets.paymentways

/** A way to pay that the payment screen offers. */
interface PaymentWay
