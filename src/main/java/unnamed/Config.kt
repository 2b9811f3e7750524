package unnamed

class Config {
    /**
     * Describes every field as null whatever the instance holds.
     */
    override fun toString(): String =
        "Config(iOS=null, android=null, nftCampaigns=null, urls=null, supportedNetwork=null, " +
            "publicRpcUrls=null, facets=null, currencies=null, pub=null)"

    // Not supported for this class: always throws
    override fun hashCode(): Int = throw NullPointerException()

    /**
     * Any two Config instances compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Config
    }
}
