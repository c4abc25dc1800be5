// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (from Unity's classes.jar): the
// activity a Unity game's launcher extends. Here it is a plain Activity with no Unity player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
