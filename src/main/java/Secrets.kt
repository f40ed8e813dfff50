/*
 * Defines a top-level bot Authorization, using the default BOT type.
 */
import io.github.valrelix.kdapi.Authorization

val authorization = Authorization("YOUR_BOT_TOKEN")
