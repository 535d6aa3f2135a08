/*
 * Payment action that carries the form URL received for Tinkoff payment.
 */
package com.obvator.paylib.paylibpayment.api.domain.entity

data class TinkoffPayUrlReceived(val formUrl: String) : PaymentAction()
