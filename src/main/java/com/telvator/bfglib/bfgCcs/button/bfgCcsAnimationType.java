package com.telvator.bfglib.bfgCcs.button;

/**
 * CCS animation definitions
 * 
 */
public enum bfgCcsAnimationType
{
	/**
	 * Also what bfgCcsButtonParam returns for a missing, empty or unrecognised type; it builds an
	 * empty animation.
	 */
	bfgCcsAnimationTypeNone,

	/**
	 * The ::bfgCcsAnimationTypePulse animation.
	 */
	bfgCcsAnimationTypePulse,
	
	/**
	 * The ::bfgCcsAnimationTypeWiggle animation.
	 */
	bfgCcsAnimationTypeWiggle,
	
	/**
	 * The ::bfgCcsAnimationTypeBounce animation.
	 */
	bfgCcsAnimationTypeBounce,
	
	/**
	 * The ::bfgCcsAnimationTypeShake animation.
	 */
	bfgCcsAnimationTypeShake
}
