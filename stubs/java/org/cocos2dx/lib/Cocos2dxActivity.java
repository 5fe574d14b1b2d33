/*
 * Stand-in for the Cocos2d-x engine's activity (the game engine is not rebuilt here). Plain: an
 * Activity with the members that AppActivity calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /** The engine hides or shows the system's navigation buttons; there are none here. */
    public void setEnableVirtualButton(boolean value) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }
}
