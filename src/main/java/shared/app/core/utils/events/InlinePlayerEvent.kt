package shared.app.core.utils.events

import co.valmera.app.utils.AppConstants

/**
 * Tells the inline (feed) video player what to do, on ValmeraApplication's primary store.
 * videoUrl names the one video meant; null means whichever is playing.
 */
class InlinePlayerEvent(val action: AppConstants.InlinePlayerAction, val videoUrl: String?)
