/* Stand-in for the uni-app SDK (DCloud), which no registry serves: only the members this project calls. */
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

/** Base of a uni-app module; the host sets the instance fields before it calls a method. */
public abstract class UniModule {

    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    /** The host hands on the results of the activities that the module started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
