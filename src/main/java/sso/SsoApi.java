/*
 * Declares two Retrofit POST endpoints for single sign-on: requesting a code, whose response
 * carries its expiry, and linking an account, which returns an authentication response.
 */
package sso;

import api.model.AuthResponse;
import api.model.SSOGetCodeRequest;
import api.model.SSOLinkRequest;
import api.model.SsoGetCodeResponse;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SsoApi {
    @POST("sso/getcode")
    @NotNull
    Call<SsoGetCodeResponse> requestCode(@Body @NotNull SSOGetCodeRequest request);

    @POST("sso/link")
    @NotNull
    Call<AuthResponse> linkAccount(@Body @NotNull SSOLinkRequest request);
}
