package ru.evtatia.sdk.two_fa

import ru.evtatia.sdk.two_fa.analytics.AnalyticsLogger
import ru.evtatia.sdk.two_fa.di.TwoFaComponent
import ru.evtatia.sdk.two_fa.stub.TwoFaServer

/** What the host app sets up for 2FA: its analytics and the component (here the server stand-in in stubs/). */
object EvtaTiaTwoFa {
    var twoFaAnalyticsLogger: AnalyticsLogger? = null

    var component: TwoFaComponent = TwoFaComponent { TwoFaServer.shared }
}
