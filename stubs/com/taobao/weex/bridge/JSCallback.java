/* Stand-in for the uni-app SDK (DCloud), which no registry serves: only the members this project calls. */
package com.taobao.weex.bridge;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/** Answers a JavaScript call (weex name). */
public interface JSCallback extends UniJSCallback {
}
