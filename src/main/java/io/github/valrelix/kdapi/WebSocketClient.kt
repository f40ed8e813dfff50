/*
 * Fetches a gateway URL, opens a websocket to it and reads deserialized gateway events until the
 * incoming channel closes. A HELLO event starts a heartbeat coroutine that sends the last seen
 * sequence on a timer and waits on a one-count barrier, which acknowledgements count down. The
 * live session is kept so disconnect() can send a close frame.
 */
package io.github.valrelix.kdapi

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.plugins.websocket.receiveDeserialized
import io.ktor.client.plugins.websocket.sendSerialized
import io.ktor.websocket.Frame
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WebSocketClient(authorization: Authorization? = null) : HTTPClientBase(authorization) {

    // websocket gateway stuff
    private var sequence: Int? = null
    /**
     * Set inside connect's websocket block; until then it is null and disconnect() does nothing.
     */
    private var session: DefaultClientWebSocketSession? = null

    suspend fun connect(using: Authorization? = null) {
        // A passed authorization replaces the held one before the gateway request; with neither,
        // connect fails before any network call.
        if (using == null && authorization == null)
            throw NoAuthorizationException("Using parameter and cached authorization not present")
        using?.let { changeAuthorization(it) }

        println("[CON] Requesting gateway URL")
        val gatewayInfo = getGateway()
        println("[CON] Establishing connection")

        client.webSocket(gatewayInfo.url) {
            session = this
            run {
                // Each acknowledgement counts this down once, and the heartbeat loop waits on it
                // through awaitAndReset(5000) after every send.
                val heartbeatBarrier: Barrier = Barrier(1)
                var heartbeat: Job? = null

                while (!incoming.isClosedForReceive) {
                    // The channel closes while the loop waits when the connection ends.
                    val event = try { receiveDeserialized<GatewayEvent>() } catch (e: ClosedReceiveChannelException) { break }
                    println("[WS] Frame RX : ${event.opcode}, ${event.opcode.id}")
                    when (event) {
                        is GatewayEvent.HELLO -> {
                            println("[WS, HELLO] Connection established. Starting heartbeat coroutine.")
                            // heartbeat routine
                            heartbeat = launch {
                                while(isActive) {
                                    // The delay comes first, so the first heartbeat goes out one
                                    // interval after HELLO rather than at once.
                                    delay(event.data.heartbeatIntervalMs)
                                    println("[WS, Heartbeat] Sending heartbeat")
                                    // Sequence is still null here if no OTHER event carrying one
                                    // has arrived yet.
                                    sendSerialized(
                                        GatewayEvent.HEARTBEAT(
                                            sequence
                                        )
                                    )
                                    println("[WS, Heartbeat] Heartbeat sent. Awaiting acknowledgement")
                                    heartbeatBarrier.awaitAndReset(5000)
                                    println("[WS, Heartbeat] Barrier reset, waiting")
                                }
                            }
                        }
                        is GatewayEvent.HEARTBEAT_ACKNOWLEDGED -> {
                            println("[WS] Heartbeat acknowledged.")
                            heartbeatBarrier.countDown()
                        }

                        else -> {
                            println(event.opcode)
                            // A null sequence keeps the previous value, so heartbeats carry the
                            // latest non-null one.
                            if (event is GatewayEvent.OTHER) sequence = event.sequence ?: sequence
                        }
                    }
                }
                // Stops the heartbeat once reading ends; it is null if no HELLO was received.
                heartbeat?.cancel()
            }
        }
    }

    fun disconnect() {
        // Sends a close frame; the read loop ends once the connection closes, and connect() returns.
        session?.outgoing?.trySend(Frame.Close())
    }

    fun close() {
        client.close()
    }
}
