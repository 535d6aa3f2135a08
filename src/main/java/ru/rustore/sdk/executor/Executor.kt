/*
 * Abstraction that runs a command asynchronously and returns a Future for its result.
 */
package ru.rustore.sdk.executor

import java.util.concurrent.Future

public interface Executor {

    public fun <R> execute(command: () -> R): Future<R>
}
