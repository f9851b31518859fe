/*
 * Stand-in for the engine's renderer: it draws nothing and keeps the key codes handed to it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxRenderer {
    private final List<Integer> mKeysDown = new ArrayList<Integer>();

    public void handleKeyDown(int keyCode) {
        mKeysDown.add(keyCode);
    }

    public List<Integer> getKeysDown() {
        return mKeysDown;
    }
}
