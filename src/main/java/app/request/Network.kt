/*
 * Describes one network by chain id, currency, names and RPC URL. Image, recent, autoCreate and
 * enabled are typed Any, so readers must cast them.
 */
package app.request

data class Network(
    val chainId: String,
    val currency: String,
    val name: String,
    val externalCurrencyId: String,
    val rpcUrl: String,
    val image: Any,
    val recent: Any,
    val autoCreate: Any,
    val enabled: Any,
    val network: String,
    val alchemyNetwork: String
)
