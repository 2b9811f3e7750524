/*
 * Wallet sync result holding only a nullable response code.
 */
package api.model

data class SyncWalletsResponse(
    val responseCode: String?
)
