/*
 * Shows a notice through the held NoticeService. The CoroutineScope receiver means it can only be
 * invoked from within a coroutine scope.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import kotlinx.coroutines.CoroutineScope
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.guiCompose.views.notice.NoticeService

internal class NoticeShower(private val noticeService: NoticeService) {

    suspend operator fun CoroutineScope.invoke(notice: Notice) {
        notice.show(noticeService)
    }
}
