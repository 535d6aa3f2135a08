package com.vk.auth.init.exchange

import com.vk.auth.init.carousel.CarouselUserListener

/** The "continue as" screen of the device's accounts. */
interface ExchangeLoginView : CarouselUserListener
