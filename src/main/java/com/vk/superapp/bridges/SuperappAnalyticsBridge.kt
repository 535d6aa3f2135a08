package com.vk.superapp.bridges

/** Where the kit's analytics go. */
interface SuperappAnalyticsBridge
