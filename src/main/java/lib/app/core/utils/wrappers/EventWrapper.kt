package lib.app.core.utils.wrappers

/**
 * A one-shot LiveData value: it is pending until its content is taken, so a screen that observes
 * again (e.g. after rotation) does not act on it twice.
 */
class EventWrapper<out T>(private val content: T) {

    private var handled = false

    fun isPending(): Boolean = !handled

    /** The content; the event is no longer pending afterwards. */
    fun getContent(): T {
        handled = true
        return content
    }

    /** The student home's names for isPending and getContent. */
    fun isValid(): Boolean = isPending()

    fun content(): T = getContent()
}
