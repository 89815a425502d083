package co.valmera.app.data.model.chatV2.events;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Carries the chat socket's events to the screens that listen for them.
 */
public class SocketEventRxBus {

    // Serialized: the socket's reader thread and the main thread both send.
    private final Subject<BaseSocketEvent> bus = PublishSubject.<BaseSocketEvent>create().toSerialized();

    public void send(BaseSocketEvent event) {
        bus.onNext(event);
    }

    public Observable<BaseSocketEvent> toObservable() {
        return bus;
    }
}
