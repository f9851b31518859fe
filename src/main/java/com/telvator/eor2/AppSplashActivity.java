/*
 * Concrete splash activity that inherits all behavior from SplashActivity unchanged.
 */
package com.telvator.eor2;

import com.ralverex.SplashActivity;

public class AppSplashActivity extends SplashActivity {}
