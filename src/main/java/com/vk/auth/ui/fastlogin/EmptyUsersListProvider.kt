/*
 * An error fallback that ignores any throwable and yields an empty user list.
 */
package com.vk.auth.ui.fastlogin

internal object EmptyUsersListProvider : Function1<Throwable, List<VkFastLoginUserInfo>> {
    override fun invoke(throwable: Throwable): List<VkFastLoginUserInfo> = emptyList()
}
