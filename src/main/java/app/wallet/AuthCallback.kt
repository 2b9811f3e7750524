package app.wallet

import api.model.AuthResponse
import app.core.ErrorResponse
import app.core.ResultListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthCallback(private val listener: ResultListener<AuthResponse>?) : Callback<AuthResponse> {

    /**
     * On success the token body is stored, then the listener is notified; a null body is
     * silently ignored.
     */
    override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
        if (response.isSuccessful) {
            response.body()?.let {
                SecureSessionStore.storeAuthData(it)
                listener?.onSuccess(it)
            }
        } else {
            val errorResponse = ErrorResponse.ErrorParser.fromResponse(response)
            listener?.onFailure(errorResponse)
        }
    }

    override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
        // A null message becomes the literal text "null".
        listener?.onFailureMessage(t.message.toString())
    }
}
