/*
 * Turns any throwable from an API call into one exception that holds a kind, a status code, the
 * server's message and a token-expired flag. from() returns an existing RetrofitException as it
 * is, so converting twice gives the same object. Callers read the getters instead of Retrofit
 * types.
 */
package co.valmera.app.data.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * A failed API call: an HTTP error with the server's status and message, a network failure, or
 * an unexpected error. The server marks an expired session with "tokenExpired": true in the error
 * body, which is what shouldRefreshToken reads.
 */
public class RetrofitException extends RuntimeException {

    public enum Kind {HTTP, NETWORK, UNEXPECTED}

    private final Kind kind;
    private final int statusCode;
    private final String error;
    private final boolean refreshToken;

    RetrofitException(String message, Kind kind, int statusCode, String error, boolean refreshToken, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.statusCode = statusCode;
        this.error = error;
        this.refreshToken = refreshToken;
    }

    public static RetrofitException from(Throwable throwable) {
        if (throwable instanceof RetrofitException) {
            return (RetrofitException) throwable;
        }
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            String error = null;
            boolean expired = false;
            try {
                if (response != null && response.errorBody() != null) {
                    // If anything here throws, control jumps to the catch and keeps whatever was
                    // read before. A body that fails to parse leaves error null and expired false.
                    JsonObject body = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                    if (body.has("message") && !body.get("message").isJsonNull()) {
                        error = body.get("message").getAsString();
                    }
                    // A missing tokenExpired key counts as not expired.
                    expired = body.has("tokenExpired") && body.get("tokenExpired").getAsBoolean();
                }
            } catch (Exception ignored) {
                // a body that is not JSON leaves the message empty
            }
            int code = ((HttpException) throwable).code();
            // For example, a 401 with {"message":"Unauthorized"} gives the message "401
            // Unauthorized". With no server message it reads "401 null".
            return new RetrofitException(code + " " + error, Kind.HTTP, code, error, expired, throwable);
        }
        if (throwable instanceof IOException) {
            // Without a response there is no status, so NETWORK failures use -1.
            return new RetrofitException(throwable.getMessage(), Kind.NETWORK, -1, null, false, throwable);
        }
        // Anything else is UNEXPECTED, also with -1 and no server message.
        return new RetrofitException(throwable.getMessage(), Kind.UNEXPECTED, -1, null, false, throwable);
    }

    public Kind getKind() {
        return kind;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getError() {
        return error;
    }

    /**
     * When the exception is built by from(), this is true only for HTTP errors whose body set
     * tokenExpired to true.
     */
    public boolean shouldRefreshToken() {
        return refreshToken;
    }
}
