/**
 * The app config the backend serves; each part is kept as the JSON structure it arrives in.
 */
data class Config(
    val iOS: Any? = null,
    val android: Any? = null,
    val nftCampaigns: Any? = null,
    val urls: Any? = null,
    val supportedNetwork: Any? = null,
    val publicRpcUrls: Any? = null,
    val facets: Any? = null,
    val currencies: Any? = null,
    val pub: Any? = null
)
