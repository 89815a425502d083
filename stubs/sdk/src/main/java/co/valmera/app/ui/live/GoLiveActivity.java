// Stand-in for the Agora live-streaming host screen (Agora RTC/RTM SDK, not served): only what the app starts, no streaming, no network.
package co.valmera.app.ui.live;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen a tutor streams from. It is opened with the channel, app id and tokens the server
 * issued (EXTRA_CHANNEL_NAME, EXTRA_APP_ID, EXTRA_RTC_TOKEN, EXTRA_RTM_TOKEN, ...); this stand-in
 * joins nothing and only shows the class title.
 */
public class GoLiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("EXTRA_TITLE"));
        setContentView(title);
    }
}
