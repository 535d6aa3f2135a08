/*
 * Holds a reference to PingWebOrder's webOrderInfo property, usable as a getter function.
 */
package com.vk.superapp.browser.ui

private val webOrderInfoProperty = PingWebOrder::webOrderInfo
