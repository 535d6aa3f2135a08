package com.vk.superapp.advertisement.bridges

import com.vk.superapp.bridges.AdBridge

/** The kit's default ad bridge. */
class DefaultSuperappAdBridge : AdBridge
