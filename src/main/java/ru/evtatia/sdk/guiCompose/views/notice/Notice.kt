package ru.evtatia.sdk.guiCompose.views.notice

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** A short message for the user; an error one is shown in the error colour. */
data class Notice(val text: String, val isError: Boolean) {
    fun show(service: NoticeService) = service.show(this)

    companion object {
        fun error(text: String) = Notice(text, isError = true)
    }
}

/** Holds the notice a screen shows. */
class NoticeService {
    var current by mutableStateOf<Notice?>(null)
        private set

    fun show(notice: Notice) {
        current = notice
    }
}

@Composable
fun NoticeHost(service: NoticeService) {
    service.current?.let { Text(it.text, color = if (it.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface) }
}
