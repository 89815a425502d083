package core.app.main.utils.events;

/**
 * A batch's students changed (added, removed, status or join request); screens listing students
 * or counts reload them.
 */
public class StudentsRefreshEvent {
}
