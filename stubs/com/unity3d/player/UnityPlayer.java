/*
 * Stand-in for Unity's UnityPlayer: the game engine's player, which can't be had here; it does
 * nothing.
 */
package com.unity3d.player;

import android.content.Context;

public class UnityPlayer {

    public UnityPlayer(Context context) {
    }
}
