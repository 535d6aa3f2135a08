package com.vk.superapp.bridges.internal

/** The kit's internal bridge, handed on with the external ones. */
interface InternalBridge

class DefaultInternalBridge : InternalBridge
