/*
 * Carries a currency transaction event's outcome: the created transaction result, the sign data it
 * came from, or an error; only tx has no default.
 */
package app.request

import app.core.ErrorResponse
import com.cybavo.wallet.service.wallet.results.CreateTransactionResult

data class CurrencyTransactionEventResponse(
    val response: CreateTransactionResult? = null,
    val tx: CurrencyTransactionSignData?,
    val error: ErrorResponse? = null
)
