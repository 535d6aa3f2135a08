package com.vk.auth.screendata

/**
 * The accounts already signed in when another one is added ([userMagicIds], by their magic ids);
 * [forceLanding] opens the login screen even when accounts are known.
 */
class MultiAccountData(val userMagicIds: List<String>, val forceLanding: Boolean)
