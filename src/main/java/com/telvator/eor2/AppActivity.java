package com.telvator.eor2;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Empty subclass that gives this app its own activity class name, which GamePreferences returns as
 * the main activity.
 */
public class AppActivity extends Cocos2dxActivity {}
