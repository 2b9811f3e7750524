package app.storage

import com.cybavo.wallet.service.wallet.Wallet

/**
 * Data model for wallet creation result.
 *
 * @property walletId Newly created wallet identifier
 * @property wallets Array of all wallets
 */
data class WalletCreationData(
        val walletId: String,
        val wallets: Array<Wallet>
)
