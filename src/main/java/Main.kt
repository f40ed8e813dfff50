import io.github.valrelix.kdapi.WebSocketClient
import kotlinx.coroutines.runBlocking

/**
 * Example start: connects to the gateway with the token from Secrets.kt.
 */
fun main() = runBlocking { WebSocketClient(authorization).connect() }
