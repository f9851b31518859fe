/*
 * Flavor preferences: turns the main expansion file on, marks the build as not full, and overrides
 * the throwing GetPublicKey.
 */
package com.telvator.eor2;

public class FlavorGamePreferences extends GamePreferences {
    @Override
    public boolean IsUseObbMainFile() {
        return true;
    }

    @Override
    public boolean IsFullGame() {
        return false;
    }

    @Override
    public String GetPublicKey() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }
}
