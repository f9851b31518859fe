package com.telvator.bfglib;

/**
 * The SDK's version, as one number: major, minor and patch in its bytes.
 */
public class bfgLibPrefix {
    /**
     * From the high byte down the bytes are 00, 05, 0A and 00. Compare versions as whole ints.
     */
    public static final int BFGLIB_VERSION_CURRENT = 0x00050A00;
}
