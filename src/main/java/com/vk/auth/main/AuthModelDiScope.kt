package com.vk.auth.main

import com.vk.di.api.ApiContext

/**
 * The DI context the client's model looks its components up in: the application's.
 */
class AuthModelDiScope : ApiContext
