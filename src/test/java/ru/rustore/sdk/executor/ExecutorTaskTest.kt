/*
 * Exercises DefaultExecutor's task helpers on real background threads, waiting on CountDownLatches
 * with a five-second limit. It covers a block that succeeds, a callback block that throws, and a
 * running block that is cancelled. It checks what reaches the success or failure listener and
 * which cause is passed to onFinishBlock.
 */
package ru.rustore.sdk.executor

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.rustore.sdk.core.tasks.TaskCancellationException

class ExecutorTaskTest {

    @Test
    fun executeTaskDeliversTheBlockResultAndFinishBlockSeesNoCause() {
        val finished = CountDownLatch(1)
        // It starts non-null so that the null assertion proves onFinishBlock actually ran, and ran
        // with a null cause.
        var cause: Throwable? = IllegalStateException("not called")
        val task = DefaultExecutor.executeTask(onFinishBlock = { cause = it; finished.countDown() }) { 21 * 2 }
        val result = CountDownLatch(1)
        var value = 0
        task.addOnSuccessListener { value = it; result.countDown() }
        // Both latches are awaited before the plain vars are read, and the latch wait also makes
        // the worker thread's writes visible here.
        assertTrue(result.await(5, TimeUnit.SECONDS))
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        assertEquals(42, value)
        assertEquals(null, cause)
    }

    @Test
    fun aThrowingCallbackBlockFailsTheTask() {
        val failed = CountDownLatch(1)
        var error: Throwable? = null
        DefaultExecutor.executeCallbackTask<String> { throw IllegalArgumentException("boom") }
            .addOnFailureListener { error = it; failed.countDown() }
        assertTrue(failed.await(5, TimeUnit.SECONDS))
        assertEquals("boom", error?.message)
    }

    @Test
    fun cancelInterruptsTheRunningBlock() {
        val started = CountDownLatch(1)
        val interrupted = CountDownLatch(1)
        val finished = CountDownLatch(1)
        var cause: Throwable? = null
        val task = DefaultExecutor.executeTask(onFinishBlock = { cause = it; finished.countDown() }) {
            started.countDown()
            try {
                // The sleep is long enough that only an interrupt from cancel can end it within
                // the five-second waits.
                Thread.sleep(10_000)
            } catch (e: InterruptedException) {
                interrupted.countDown()
            }
        }
        assertTrue(started.await(5, TimeUnit.SECONDS))
        // Cancel comes only after the block has signalled that it started, so the interrupt
        // reaches the sleep instead of stopping the block before it runs.
        task.cancel()
        assertTrue(interrupted.await(5, TimeUnit.SECONDS))
        assertTrue(finished.await(5, TimeUnit.SECONDS))
        // A cancelled task hands TaskCancellationException to onFinishBlock as the cause.
        assertTrue(cause is TaskCancellationException)
    }
}
