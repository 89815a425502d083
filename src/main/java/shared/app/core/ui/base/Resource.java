package shared.app.core.ui.base;

import co.valmera.app.ui.base.Status;

/**
 * A call's result as a screen observes it: its status, the data (if any) and the error message
 * of a failure.
 */
public class Resource<T> {

    public final Status status;
    public final T data;
    public final String message;

    /** The failure itself, when the view model kept it (an ApiException with the server's message). */
    private Error failure;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(Status.ERROR, data, message);
    }

    public static <T> Resource<T> failure(Error failure, T data) {
        Resource<T> resource = new Resource<>(Status.ERROR, data, failure.getMessage());
        resource.failure = failure;
        return resource;
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /** The failure (screens read error?.localizedMessage): the one kept, else its message as an Error; null otherwise. */
    public Error getError() {
        if (failure != null) return failure;
        return message == null ? null : new Error(message);
    }

    /** The same failure under the name the resource screens read. */
    public Error getThrowable() {
        return getError();
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }
}
