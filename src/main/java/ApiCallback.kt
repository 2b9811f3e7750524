import app.core.ErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApiCallback<T>(
    val listener: ResultCallback<T>
) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        // Successful response
        if (response.isSuccessful) {
            // A successful response is expected to carry a non-null body.
            listener.onSuccess(response.body()!!)
        } else {
            val errorBody = response.errorBody()?.string()
            // An empty error body is reported as a default error
            if (errorBody != null && errorBody.isEmpty()) {
                listener.onFailure(ErrorResponse.ErrorParser.fromResponse(null))
                return
            }
            // The error body is parsed as JSON into ErrorResponse; a body that is not JSON, or none,
            // is reported as the default error.
            val errorResponse: ErrorResponse = try {
                Gson().fromJson(errorBody, ErrorResponse::class.java)
            } catch (e: JsonSyntaxException) {
                null
            } ?: ErrorResponse.ErrorParser.fromResponse(null)
            // The HTTP status code overrides any code parsed from the body.
            errorResponse.code = response.code().toString()
            listener.onFailure(errorResponse)
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // Network or conversion failures are passed on as their message text only; a missing
        // message becomes "null".
        listener.onFailureMessage(t.message.toString())
    }
}
