/*
 * Counts down from a fixed number and lets a coroutine wait until the count reaches zero or below.
 * awaitAndReset also restores the count after each wait, so the barrier can be reused.
 */
package io.github.valrelix.kdapi

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

class Barrier(val originalCount: Int) {
    @Volatile
    var timeUntilRelease = originalCount
        private set

    fun reset() { timeUntilRelease = originalCount }

    fun countDown() {
        timeUntilRelease--
    }

    // Without a timeout the wait is effectively unbounded.
    suspend fun await(timeoutMs: Long? = null): Boolean = coroutineScope {
        withTimeoutOrNull(timeoutMs ?: Long.MAX_VALUE) {
            async {
                // This loop never suspends. Once the timeout cancels the scope, isActive turns
                // false and the whole await yields false.
                while (isActive) {
                    if (0 >= timeUntilRelease) {
                        return@async true
                    }
                }
            }.await() as Boolean
        } ?: false
    }

    suspend fun awaitAndReset(timeoutMs: Long?): Boolean {
        val value = await(timeoutMs)
        // The reset runs whether or not the wait timed out, so the next wait always starts from
        // originalCount.
        reset()
        return value
    }
}
