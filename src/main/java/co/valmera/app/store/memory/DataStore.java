package co.valmera.app.store.memory;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * An in-memory event bus: what is sent reaches every current subscriber.
 */
public class DataStore {

    private final PublishSubject<Object> bus = PublishSubject.create();

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }

    public boolean hasObservers() {
        return bus.hasObservers();
    }

    // region add students

    /** send, under the name the student screens use. */
    public void post(Object event) {
        send(event);
    }

    // endregion
}
