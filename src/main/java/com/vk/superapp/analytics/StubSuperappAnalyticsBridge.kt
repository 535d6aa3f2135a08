package com.vk.superapp.analytics

import com.vk.superapp.bridges.SuperappAnalyticsBridge

/** The analytics bridge when analytics are off: reports nothing. */
object StubSuperappAnalyticsBridge : SuperappAnalyticsBridge
