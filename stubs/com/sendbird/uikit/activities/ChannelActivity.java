// Stand-in for the UI kit's channel activity, which is not served: the AppCompatActivity that a
// chat screen extends; the subclass lays out its channel fragment in its onCreate.
package com.sendbird.uikit.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Empty here, unlike the UI kit's class, whose onCreate sets up a channel fragment.
 */
public class ChannelActivity extends AppCompatActivity {
}
