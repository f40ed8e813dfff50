/*
 * Sets up a shared Ktor client whose default request targets the Discord v10 REST API, or a base
 * from the kdapi.baseUrl property, and sends a JSON content type plus an Authorization header when
 * one is set. Subclasses reuse the protected client. changeAuthorization swaps the credential for
 * later requests, and getGateway fetches gateway/bot and decodes it into GetGatewayBotResponse.
 */
package io.github.valrelix.kdapi

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.request.get
import io.ktor.client.request.headers
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.URLProtocol
import io.ktor.http.append
import io.ktor.http.path
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed class HTTPClientBase(
    protected var authorization: Authorization? = null
) {
    protected val client: HttpClient = HttpClient {
        install(WebSockets) { contentConverter = KotlinxWebsocketSerializationConverter(json) }
        install(ContentNegotiation) { json(json) }
        install(HttpRequestRetry) { retryIf { request, response ->
            println("PANIC")
            false
        } }
        engine {
            threadsCount = 4
            pipelining = true
        }
        defaultRequest {
            url {
                protocol = URLProtocol.HTTPS
                host = "discord.com"
                // The kdapi.baseUrl system property replaces https://discord.com, e.g. for a stand-in.
                System.getProperty("kdapi.baseUrl")?.let { takeFrom(it) }
                // Set after takeFrom, so this path replaces any path in the override; the trailing
                // slash makes a relative path like gateway/bot resolve to api/v10/gateway/bot.
                path("api/v10/")
                headers {
                    append(HttpHeaders.UserAgent, "KDAPI:atp 1.0.0")
                    append(HttpHeaders.ContentType, ContentType.Application.Json)
                    // Read each time the default request is applied, so a value set by
                    // changeAuthorization reaches requests made afterwards; while authorization is
                    // null, no header is sent.
                    authorization?.let { append(HttpHeaders.Authorization, it.toAuthorizationHeader()) }
                }
            }
        }
    }
    
    fun changeAuthorization(authorization: Authorization) {
        this.authorization = authorization
    }
    
    suspend fun getGateway(): GetGatewayBotResponse = client.get("gateway/bot").body()
    
    /**
     * Built only by deserialization because the constructor is private; SerialName maps the JSON
     * keys shards and session_start_limit onto these properties.
     */
    @Serializable
    class GetGatewayBotResponse private constructor(
        val url: String,
        @SerialName("shards") val shardsToUse: Int,
        @SerialName("session_start_limit") val sessionStartLimits: SessionStartLimits,
    ) {
        @Serializable
        class SessionStartLimits private constructor(
            @SerialName("total") val totalSessionAllowance: Int,
            @SerialName("remaining") val remainingSessions: Int,
            @SerialName("reset_after") val resetAfter: Long,
            @SerialName("max_concurrency") val maxConcurrency: Int
        )
    }
}
