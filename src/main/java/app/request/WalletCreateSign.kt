/*
 * Wraps the single untyped payload for a wallet creation sign step.
 */
package app.request

data class WalletCreateSign(
    val data: Any
)
