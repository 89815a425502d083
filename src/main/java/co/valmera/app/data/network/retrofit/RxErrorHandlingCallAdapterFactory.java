/*
 * Wraps Retrofit's standard RxJava 2 call adapter so that the reactive streams it builds fail with
 * a RetrofitException. get asks the delegate factory for an adapter for the same return type and
 * annotations. When the delegate has one, get returns an adapter that forwards responseType
 * unchanged. Its adapt puts an onErrorResumeNext on the Single, Observable, Completable, Maybe or
 * Flowable the delegate built, and that step replaces any error with RetrofitException.from of it.
 */
package co.valmera.app.data.network.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import org.reactivestreams.Publisher;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * RxJava 2 call adapter whose streams fail with a RetrofitException, which the presenters read.
 */
public class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    /**
     * The delegate that does the real adapting; it is created once per factory and shared by every
     * adapter this factory returns.
     */
    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Object> wrapped = (CallAdapter<Object, Object>) original.get(returnType, annotations, retrofit);
        // The delegate returns null for a return type it cannot adapt; returning null as well lets
        // Retrofit go on to its next registered factory.
        if (wrapped == null) return null;
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                // The body type comes from the delegate, so converters see the same type as with
                // the plain RxJava adapter.
                return wrapped.responseType();
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object adapt(Call<Object> call) {
                Object result = wrapped.adapt(call);
                if (result instanceof Single) {
                    return ((Single<Object>) result).onErrorResumeNext(t -> Single.error(RetrofitException.from(t)));
                } else if (result instanceof Observable) {
                    // The cast picks the Function overload, because ObservableSource also has a
                    // single method and a bare lambda could match either one; the Maybe and
                    // Flowable branches need the same cast.
                    return ((Observable<Object>) result).onErrorResumeNext((Function<Throwable, Observable<Object>>) t -> Observable.error(RetrofitException.from(t)));
                } else if (result instanceof Completable) {
                    return ((Completable) result).onErrorResumeNext(t -> Completable.error(RetrofitException.from(t)));
                } else if (result instanceof Maybe) {
                    return ((Maybe<Object>) result).onErrorResumeNext((Function<Throwable, Maybe<Object>>) t -> Maybe.error(RetrofitException.from(t)));
                } else if (result instanceof Flowable) {
                    return ((Flowable<Object>) result).onErrorResumeNext((Function<Throwable, Publisher<Object>>) t -> Flowable.error(RetrofitException.from(t)));
                }
                // Any other kind of result is returned as the delegate built it, and its errors
                // are not mapped.
                return result;
            }
        };
    }
}
