// Stand-in for the cocos2d-x engine's Cocos2dxRenderer: the real one draws frames and forwards
// keys to native code; here key handling does nothing but can be overridden.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {

    public Cocos2dxRenderer() {
    }

    public void handleKeyUp(int keyCode) {
    }
}
