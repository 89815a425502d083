package co.valmera.app.ui.base

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.network.retrofit.RetrofitException

/**
 * A failed call as a view model hands it to its screen: errorModel holds the server's message
 * (null for a network or unexpected failure).
 */
class ApiException(val errorModel: BaseResponseModel?, cause: Throwable?) : Error(errorModel?.message ?: cause?.message, cause) {

    companion object {
        @JvmStatic
        fun from(throwable: Throwable): ApiException {
            val failure = RetrofitException.from(throwable)
            val model = if (failure.error != null) BaseResponseModel().apply { message = failure.error } else null
            return ApiException(model, throwable)
        }
    }
}
