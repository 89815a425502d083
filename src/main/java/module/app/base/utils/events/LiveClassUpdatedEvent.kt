package module.app.base.utils.events

/** Posted on the app's event bus when a live class is scheduled, rescheduled or deleted, so lists of them reload. */
class LiveClassUpdatedEvent
