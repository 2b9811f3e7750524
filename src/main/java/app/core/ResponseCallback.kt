/*
 * Passes a Retrofit result on to the listener. A successful reply with a body goes to onSuccess,
 * any other reply is parsed into an ErrorResponse, and a transport failure passes on its message.
 */
package app.core

import account.ResendCallback
import app.core.ErrorResponse.ErrorParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResponseCallback(callback: ResendCallback?) : Callback<Any> {
    private val listener = callback as ResultListener<Any>?

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            listener?.onSuccess(body)
        } else {
            val errorBody = ErrorParser.fromResponse(response)
            listener?.onFailure(errorBody)
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // A null message arrives as the text "null".
        listener?.onFailureMessage(t.message.toString())

    }

}
