package com.vk.auth.verification.checkaccess

import com.vk.auth.verification.base.BaseCheckContract

/** The SMS access check's presenter. */
interface CheckAccessPresenter : BaseCheckContract<CheckAccessView>
