package ru.rustore.sdk.core.tasks

/**
 * The cause a task completes with when it is cancelled.
 */
public class TaskCancellationException : RuntimeException("Task was cancelled")
