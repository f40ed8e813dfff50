package io.github.valrelix.kdapi

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

/**
 * Writes default-valued properties and skips undeclared incoming fields instead of failing. Gateway
 * events whose opcode has no subtype of its own decode as GatewayEvent.OTHER.
 */
val json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = true
    serializersModule = SerializersModule {
        polymorphic(GatewayEvent::class) { defaultDeserializer { GatewayEvent.OTHER.serializer() } }
    }
}
