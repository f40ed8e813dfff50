/*
 * Pairs a token with an optional scheme and renders them as an Authorization header value.
 */
package io.github.valrelix.kdapi

class Authorization(
    internal val token: String,
    internal val type: Type? = Type.BOT
) {
    enum class Type {
        BEARER, BOT
    }

    fun toAuthorizationHeader() = buildString {
        // BOT yields "Bot " before the token, BEARER yields "Bearer ", and a null type leaves the
        // bare token.
        type?.name?.lowercase()?.replaceFirstChar { it.uppercase() }?.apply { append("$this ") }
        append(token)
    }
}
