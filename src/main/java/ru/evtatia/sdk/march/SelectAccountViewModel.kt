package ru.evtatia.sdk.march

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

typealias SelectAccountState = Any
typealias SelectAccountEffect = Any
typealias SelectAccountFail = Throwable

/** The same March view model under the name some screens use for it. */
typealias RuntimeViewModel = SelectAccountViewModel

/**
 * The March view model behind the sign-in screens: each action runs the screen's logic against
 * the current state; the logic sets new states and sends one-off effects. A thrown error becomes a
 * fail.
 */
class SelectAccountViewModel(
    initialState: SelectAccountState,
    private val logic: suspend SelectAccountViewModel.(state: SelectAccountState, action: Any) -> Unit,
) : ViewModel() {

    // Its own scope rather than viewModelScope: the lifecycle-viewmodel-ktx 2.6.2 on the class path
    // calls ViewModel.getTag, which lifecycle 2.8 no longer has.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val mutableStates = MutableStateFlow(initialState)
    val states: StateFlow<SelectAccountState> = mutableStates
    val effects = Channel<SelectAccountEffect>(Channel.UNLIMITED)
    val fails = Channel<SelectAccountFail>(Channel.UNLIMITED)
    val exceptions get() = fails
    val state: StateFlow<SelectAccountState> get() = states
    val notifications = Channel<Any>(Channel.UNLIMITED)

    fun handleAction(action: Any) {
        scope.launch {
            try {
                logic(mutableStates.value, action)
            } catch (e: Exception) {
                fails.send(e)
            }
        }
    }

    override fun onCleared() = scope.cancel()

    fun accept(action: Any) = handleAction(action)

    fun setState(state: SelectAccountState) {
        mutableStates.value = state
    }

    suspend fun sendEffect(effect: SelectAccountEffect) = effects.send(effect)

    suspend fun sendNotification(notification: Any) = notifications.send(notification)
}
