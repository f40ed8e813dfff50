/*
 * An exception that carries only a message and has no extra fields.
 */
package io.github.valrelix.kdapi

class NoAuthorizationException(message: String): Exception(message)
