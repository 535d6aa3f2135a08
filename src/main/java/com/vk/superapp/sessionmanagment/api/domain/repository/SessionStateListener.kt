package com.vk.superapp.sessionmanagment.api.domain.repository

/**
 * Hears of changes of the stored sessions; the repository is one itself.
 */
interface SessionStateListener
