package com.vk.core.ui.floating_view.swipes.machine

/**
 * State of a swipe gesture.
 */
sealed class State {
    /**
     * Whether the machine may leave this state for [next] through [Machine.trySwitchTo].
     */
    open fun canSwitchTo(next: State): Boolean = true
}

/** No gesture and no animation. */
object IdleState : State()

/** The finger drags the view. */
object MovingState : State()

/** The view animates back to its rest position. */
object ResetState : State()

/** The view flies off; only the end of that animation (Idle) may follow. */
object FlingState : State() {
    override fun canSwitchTo(next: State) = next == IdleState
}

/**
 * Holds the current state of a swipe gesture.
 */
class Machine {
    var state: State = IdleState
        private set

    /**
     * Switches unconditionally and runs [action].
     */
    fun switchTo(state: State, action: () -> Unit) {
        this.state = state
        action()
    }

    /**
     * Switches only when the current state allows it; returns whether it switched.
     */
    fun trySwitchTo(state: State): Boolean {
        if (!this.state.canSwitchTo(state)) return false
        this.state = state
        return true
    }

    fun runIfIn(state: State, action: () -> Unit) {
        if (this.state == state) action()
    }
}
