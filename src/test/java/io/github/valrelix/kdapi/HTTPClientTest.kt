/*
 * Runs the gateway lookup against one DiscordStub that is started once for the class. Its start
 * sets kdapi.baseUrl to the stub, which answers with fixed gateway info and refuses headers that
 * lack a Bot token.
 */
package io.github.valrelix.kdapi

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import stubs.DiscordStub

class HTTPClientTest {
    companion object {
        @JvmStatic @BeforeAll
        fun startStub() { DiscordStub(0, 41250).start() }
    }

    @Test
    fun getGatewayReadsTheGatewayInfo() = runBlocking {
        val gateway = HTTPClient(Authorization("token")).getGateway()
        // The stub builds the URL from the request's own host and port, so the test checks only
        // its shape.
        assertTrue(gateway.url.matches(Regex("ws://localhost:\\d+/gateway")), gateway.url)
        assertEquals(1, gateway.shardsToUse)
        assertEquals(1000, gateway.sessionStartLimits.totalSessionAllowance)
        assertEquals(1000, gateway.sessionStartLimits.remainingSessions)
    }

    @Test
    fun refusedWithoutAuthorizationUntilItIsChanged() = runBlocking {
        // With no authorization set, the stub answers 401 and getGateway throws.
        val client = HTTPClient()
        assertThrows<Exception> { client.getGateway() }
        client.changeAuthorization(Authorization("token"))
        assertEquals(1, client.getGateway().shardsToUse)
    }

    @Test
    fun closedClientMakesNoRequest() = runBlocking {
        // getGateway is called on a WebSocketClient here, and after close it has to throw.
        val client = WebSocketClient(Authorization("token"))
        client.close()
        assertThrows<Exception> { client.getGateway() }
        // Ends the body with Unit, because assertThrows returns the exception and JUnit runs test
        // methods only when they return nothing.
        Unit
    }
}
