package co.valmera.app.data.model.chatV2.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Carries the chat socket's events to the screens that listen for them.
 */
public class SocketEventRxBus {

    private final PublishSubject<Object> bus = PublishSubject.create();

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}
