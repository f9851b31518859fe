/*
 * Game's concrete activity, adding nothing to FriendsGameActivity; GamePreferences returns it as
 * the main activity.
 */
package com.telvator.eor2;

import com.ralverex.FriendsGameActivity;

public class AppActivity extends FriendsGameActivity {}
