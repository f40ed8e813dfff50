/*
 * Lists gateway opcodes with their numeric ids and serializes each one as a single byte rather
 * than its name. Decoding maps the incoming byte back to the enum entry whose id matches.
 */
package io.github.valrelix.kdapi

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Opcode.Serializer::class)
enum class Opcode(val id: Byte) {
    DISPATCH(0),
    HEARTBEAT(1),
    IDENTIFY(2),
    PRESENCE_UPDATE(3),
    VOICE_STATE_UPDATE(4),
    /**
     * Id 5 has no entry, so a payload with op 5 cannot be decoded.
     */
    RESUME(6),
    RECONNECT(7),
    REQUEST_GUILD_MEMBERS(8),
    INVALID_SESSION(9),
    HELLO(10),
    HEARTBEAT_ACKNOWLEDGED(11);

    object Serializer : KSerializer<Opcode> {
        /**
         * Declared as a byte primitive, so JSON carries HELLO as 10, not "HELLO".
         */
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("op", PrimitiveKind.BYTE)

        override fun deserialize(decoder: Decoder): Opcode =
            values().associateBy { it.id }.getValue(decoder.decodeByte())

        override fun serialize(encoder: Encoder, value: Opcode) {
            encoder.encodeByte(value.id)
        }
    }
}
