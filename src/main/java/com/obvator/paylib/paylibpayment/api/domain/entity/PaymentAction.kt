package com.obvator.paylib.paylibpayment.api.domain.entity

/** An action that a payment step asks the app to take. */
abstract class PaymentAction
