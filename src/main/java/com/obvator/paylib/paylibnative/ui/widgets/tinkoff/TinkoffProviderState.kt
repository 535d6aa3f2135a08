package com.obvator.paylib.paylibnative.ui.widgets.tinkoff

/** A state of the Tinkoff Pay provider that its observers receive. */
interface TinkoffProviderState
