/*
 * Tests Barrier as a countdown gate: await gives true once countDown has been called as often as
 * the starting count, and false when its timeout runs out first. awaitAndReset also restores the
 * count afterwards.
 */
package io.github.valrelix.kdapi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

// await polls without suspending, so these run on Dispatchers.Default rather than runBlocking's one thread.
class BarrierTest {
    @Test
    fun releasesOnceCountedDown() = runBlocking(Dispatchers.Default) {
        val barrier = Barrier(2)
        launch { barrier.countDown(); barrier.countDown() }
        assertTrue(barrier.await(5000))
    }

    @Test
    fun timesOutWithoutCountDownAndResets() = runBlocking(Dispatchers.Default) {
        val barrier = Barrier(1)
        // The count is still one, so the short wait has to run out and give false.
        assertFalse(barrier.await(100))
        barrier.countDown()
        assertTrue(barrier.awaitAndReset(5000))
        // After the reset, timeUntilRelease is back to the starting count of one.
        assertEquals(barrier.originalCount, barrier.timeUntilRelease)
    }
}
