/*
 * Wallet sync request body; synchronous defaults to true, emptyWallets to false, and wallets are
 * required.
 */
package api.model

import com.cybavo.wallet.service.wallet.Wallet

data class SyncWalletsRequest(
    val synchronous: Boolean = true,
    val emptyWallets: Boolean = false,
    val data: Array<Wallet>
)
