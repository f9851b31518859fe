package com.telvator.bfglib.bfgutils.bfgGraphics;

/**
 * The bfgAnchorLocation enumeration describes different view-relative locations
 * for direct pixel placement of a view.
 */
public enum bfgAnchorLocation {
    /**
     * Constant order matters to anything that uses ordinal().
     */
    TOP, CENTER, BOTTOM, LEFT, RIGHT
}
