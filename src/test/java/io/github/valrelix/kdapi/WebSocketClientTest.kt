/*
 * Drives WebSocketClient against a shared DiscordStub that asks for a heartbeat every 200 ms.
 */
package io.github.valrelix.kdapi

import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import stubs.DiscordStub

class WebSocketClientTest {
    companion object {
        private val stub = DiscordStub(0, 200)

        @JvmStatic @BeforeAll
        fun startStub() { stub.start() }
    }

    @Test
    fun connectWithoutAuthorizationFailsBeforeAnyRequest() = runBlocking {
        // A request would have failed on the stand-in's refusal instead.
        assertThrows<NoAuthorizationException> { WebSocketClient().connect() }
        Unit
    }

    @Test
    fun connectHeartbeatsUntilDisconnected() = runBlocking {
        val client = WebSocketClient()
        val connection = async { client.connect(Authorization("token")) }
        // Waiting for at least two heartbeats shows that the loop repeats before the test
        // disconnects.
        withTimeout(5000) { while (stub.heartbeats.get() < 2) delay(50) }
        client.disconnect()
        withTimeout(5000) { connection.await() }
        val heartbeats = stub.heartbeats.get()
        // 600 ms is three intervals, so an unchanged count means heartbeating stopped with the
        // disconnect.
        delay(600)
        assertEquals(heartbeats, stub.heartbeats.get())
        // The authorization given to connect stays with the client for later HTTP requests.
        assertEquals(1, client.getGateway().shardsToUse)
    }
}
