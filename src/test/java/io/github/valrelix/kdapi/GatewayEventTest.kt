/*
 * Checks the JSON mapping of gateway payloads. Decoding chooses a GatewayEvent by the op field,
 * whether t, s and d are null or missing, and Opcode accepts only the numbers it declares.
 */
package io.github.valrelix.kdapi

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class GatewayEventTest {
    @Test
    fun decodesEventsByOpcode() {
        val hello = json.decodeFromString<GatewayEvent>("""{"t":null,"s":null,"op":10,"d":{"heartbeat_interval":41250}}""")
        assertTrue(hello is GatewayEvent.HELLO)
        // The heartbeat_interval field is read into heartbeatIntervalMs as a Long.
        assertEquals(41250L, (hello as GatewayEvent.HELLO).data.heartbeatIntervalMs)
        assertTrue(json.decodeFromString<GatewayEvent>("""{"op":11}""") is GatewayEvent.HEARTBEAT_ACKNOWLEDGED)
        // Opcodes without a subtype, leading or not, decode instead of ending the read loop.
        assertEquals(Opcode.DISPATCH, json.decodeFromString<GatewayEvent>("""{"op":0,"s":3,"t":"READY","d":{}}""").opcode)
        assertEquals(Opcode.RECONNECT, json.decodeFromString<GatewayEvent>("""{"t":null,"s":null,"op":7,"d":null}""").opcode)
    }

    @Test
    fun encodesHeartbeatWithItsOwnSerializer() {
        // The HEARTBEAT serializer writes only op and the null sequence, with no t or d field.
        assertEquals("""{"op":1,"s":null}""", json.encodeToString(GatewayEvent.HEARTBEAT.serializer(), GatewayEvent.HEARTBEAT(null)))
    }

    @Test
    fun opcodeDecodesDeclaredIdsOnly() {
        assertEquals(Opcode.HELLO, json.decodeFromString<Opcode>("10"))
        // 5 is not a declared id, so decoding throws instead of giving null.
        assertThrows<NoSuchElementException> { json.decodeFromString<Opcode>("5") }
    }
}
