/*
 * Turns each EmailConfirm effect into a UI reaction: success runs the finish callback, a failure
 * becomes an error notice sent over the channel, and help navigation passes the email session
 * type.
 */
package ru.evtatia.sdk.two_fa.emailConfirm.presentation.ui

import kotlinx.coroutines.channels.SendChannel
import ru.evtatia.sdk.guiCompose.views.notice.Notice
import ru.evtatia.sdk.two_fa.domain.SessionType
import ru.evtatia.sdk.two_fa.emailConfirm.EmailConfirm
import ru.evtatia.sdk.two_fa.utils.ErrorMessageMapper

internal class EffectHandler(
    private val onFinish: () -> Unit,
    private val onHelp: (SessionType) -> Unit,
    private val channel: SendChannel<Notice>,
    private val errorMapper: ErrorMessageMapper
) {

    suspend operator fun invoke(effect: EmailConfirm.Effect) {
        when (effect) {
            is EmailConfirm.Effect.FinishWithSuccess -> onFinish()

            is EmailConfirm.Effect.ShowFailure -> {
                // Because send is a suspending call, this waits until the channel accepts the
                // notice. The mapper gets null as its second argument.
                channel.send(
                    Notice.error(
                        errorMapper.map(effect.failure, null)
                    )
                )
            }

            is EmailConfirm.Effect.NavigateToHelp -> onHelp.invoke(SessionType.EMAIL)
        }
    }
}
