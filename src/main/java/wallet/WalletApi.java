/*
 * Declares a Retrofit POST endpoint that sends a wallet sync request body and returns a call for
 * the response.
 */
package wallet;

import api.model.SyncWalletsRequest;
import api.model.SyncWalletsResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface WalletApi {
    @POST("wallet/sync")
    @NotNull
    Call<SyncWalletsResponse> syncWallet(@Body @NotNull SyncWalletsRequest request);
}
