/*
 * A concrete HTTP client that adds nothing to HTTPClientBase, and whose authorization may be null.
 */
package io.github.valrelix.kdapi

class HTTPClient(authorization: Authorization? = null) : HTTPClientBase(authorization)
