package inject

/** Hands on what a component provides, as its graph built it. */
object Injector {
    fun <T> inject(provided: T): T = provided
}
