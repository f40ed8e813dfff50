/*
 * Checks that the header is the token after its type in title case, Bot by default and Bearer when
 * chosen, and the bare token when the type is null.
 */
package io.github.valrelix.kdapi

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class AuthorizationTest {
    @Test
    fun headerIsPrefixedByTheTypeInTitleCase() {
        assertEquals("Bot abc", Authorization("abc").toAuthorizationHeader())
        assertEquals("Bearer abc", Authorization("abc", Authorization.Type.BEARER).toAuthorizationHeader())
        assertEquals("abc", Authorization("abc", null).toAuthorizationHeader())
    }
}
