package io.github.valrelix.kdapi

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The "op" field selects the subtype by each subclass's SerialName.
 */
@Serializable
@JsonClassDiscriminator("op")
sealed class GatewayEvent(
    @SerialName("op")
    val opcode: Opcode,
) {
    @Serializable
    @SerialName("1")
    class HEARTBEAT(
        @SerialName("s")
        val sequence: Int? = null,
    ) : GatewayEvent(Opcode.HEARTBEAT)

    /**
     * Private constructors mean instances only come from decoding.
     */
    @Serializable
    @SerialName("10")
    class HELLO private constructor(
        @SerialName("d")
        val data: Payload,
    ) : GatewayEvent(Opcode.HELLO) {
        @Serializable
        class Payload private constructor(
            /**
             * in milliseconds
             */
            @SerialName("heartbeat_interval")
            val heartbeatIntervalMs: Long,
        )
    }

    /**
     * Has no payload; the opcode alone identifies it.
     */
    @Serializable
    @SerialName("11")
    class HEARTBEAT_ACKNOWLEDGED : GatewayEvent(Opcode.HEARTBEAT_ACKNOWLEDGED)

    /**
     * Any opcode without a subtype of its own, such as DISPATCH, RECONNECT or INVALID_SESSION;
     * the opcode is read from "op". Decoded through the default deserializer set in [json].
     */
    @Serializable
    class OTHER private constructor(
        @SerialName("s")
        val sequence: Int? = null,
    ) : GatewayEvent(Opcode.DISPATCH)
}
