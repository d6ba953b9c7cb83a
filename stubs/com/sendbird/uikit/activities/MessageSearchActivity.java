// Stand-in for the UI kit's message search activity, which is not served: the screen that
// searches one channel's messages. b1 makes the Intent that opens a subclass for a channel; the
// subclass supplies the search fragment (Z0) and lays it out in its onCreate.
package com.sendbird.uikit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class MessageSearchActivity extends AppCompatActivity {
    /** The Intent that opens the search activity {@code activityClass} for the channel. */
    public static Intent b1(Context context, Class<? extends Activity> activityClass, String channelUrl) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("KEY_CHANNEL_URL", channelUrl);
        return intent;
    }

    /** The search fragment the activity shows; it gets the Intent's extras as its arguments. */
    public abstract Fragment Z0();
}
