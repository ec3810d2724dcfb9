/* Stand-in for the uni-app SDK (DCloud), which no registry serves: only the members this project calls. */
package io.dcloud.feature.uniapp;

import android.content.Context;

/** The page instance that the uni-app host hands to each module. */
public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
