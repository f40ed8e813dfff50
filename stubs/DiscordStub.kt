// Stand-in for Discord's HTTP API and Gateway, for the tests and the example start: it serves only
// GET /api/v10/gateway/bot and a gateway WebSocket that sends HELLO and acknowledges heartbeats.
package stubs

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.concurrent.atomic.AtomicInteger

class DiscordStub(port: Int, heartbeatIntervalMs: Long) {
    val heartbeats = AtomicInteger()
    private val connections = AtomicInteger()

    val server = embeddedServer(CIO, port) {
        install(WebSockets)
        routing {
            get("/api/v10/gateway/bot") {
                val authorization = call.request.headers[HttpHeaders.Authorization].orEmpty()
                // Any non-empty token after "Bot " is accepted here, whereas Discord answers 401
                // to a token it does not know.
                if (!authorization.startsWith("Bot ") || authorization.length == "Bot ".length) {
                    call.respondText("""{"message":"401: Unauthorized","code":0}""", ContentType.Application.Json, HttpStatusCode.Unauthorized)
                    return@get
                }
                val url = "ws://${call.request.host()}:${call.request.port()}/gateway"
                call.respondText(
                    """{"url":"$url","shards":1,"session_start_limit":{"total":1000,"remaining":${1000 - connections.get()},"reset_after":86400000,"max_concurrency":1}}""",
                    ContentType.Application.Json
                )
            }
            webSocket("/gateway") {
                connections.incrementAndGet()
                send(Frame.Text("""{"op":10,"d":{"heartbeat_interval":$heartbeatIntervalMs}}"""))
                for (frame in incoming) {
                    // Only heartbeats get an answer; Discord would also answer IDENTIFY with a
                    // READY dispatch, which this stub never sends.
                    if (frame is Frame.Text && Json.parseToJsonElement(frame.readText()).jsonObject["op"]?.jsonPrimitive?.int == 1) {
                        heartbeats.incrementAndGet()
                        send(Frame.Text("""{"op":11}"""))
                    }
                }
            }
        }
    }

    /** Starts the server on its port and points the client at it through the kdapi.baseUrl setting. */
    fun start() = apply {
        server.start()
        val port = runBlocking { server.resolvedConnectors().first().port }
        System.setProperty("kdapi.baseUrl", "http://localhost:$port")
    }
}

fun main() {
    val port = System.getProperty("stub.port", "8080").toInt()
    val heartbeatIntervalMs = System.getProperty("stub.heartbeatInterval", "41250").toLong()
    println("Discord stand-in on http://localhost:$port/api/v10/")
    DiscordStub(port, heartbeatIntervalMs).server.start(wait = true)
}
