package com.telvator.bfglib.bfgCcs.button;

/**
 * Listener for taps on CCS buttons.
 */
public interface bfgCcsButtonTapListener {


    /**
     *
     * Called when a user taps a CCS button.
     *
     * @param ccsDialogButton the button that was tapped
     */
    public void onCcsButtonTapped(bfgCcsDialogButton ccsDialogButton);
}
