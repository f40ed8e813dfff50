package io.github.valrelix.kdapi

import kotlinx.serialization.json.Json

/**
 * Writes default-valued properties and skips undeclared incoming fields instead of failing.
 */
val json = Json {
    encodeDefaults = true
    ignoreUnknownKeys = true
}
