// Stand-in for the Ant Media live-session host screen (Ant Media WebRTC SDK, not served): only what the app calls, no streaming, no network.
package co.valmera.app.ui.antmedia.ui.session.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/** The screen a live session is streamed or watched in; this stand-in only shows the session id. */
public class LiveSessionActivity extends Activity {

    public static final String EXTRA_IS_TUTOR = "EXTRA_IS_TUTOR";
    public static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    public static final String EXTRA_IS_RECORDING = "EXTRA_IS_RECORDING";
    public static final String EXTRA_START_AT = "EXTRA_START_AT";
    public static final String EXTRA_WHO_CALLED_ME = "EXTRA_WHO_CALLED_ME";

    public static Intent createIntent(Context context, boolean isTutor, String sessionId, boolean isRecording,
                                      String startAt, String whoCalledMe) {
        return new Intent(context, LiveSessionActivity.class)
                .putExtra(EXTRA_IS_TUTOR, isTutor)
                .putExtra(EXTRA_SESSION_ID, sessionId)
                .putExtra(EXTRA_IS_RECORDING, isRecording)
                .putExtra(EXTRA_START_AT, startAt)
                .putExtra(EXTRA_WHO_CALLED_ME, whoCalledMe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView session = new TextView(this);
        session.setText(getIntent().getStringExtra(EXTRA_SESSION_ID));
        setContentView(session);
    }
}
