package co.valmera.app.events.bus;

/**
 * Sent on the primary store when the session ends; every open screen leads to logout.
 */
public class LogoutEvent {
}
