/* Stand-in for the uni-app SDK (DCloud), which no registry serves: only the members this project calls. */
package io.dcloud.feature.uniapp.bridge;

/** Answers a JavaScript call. */
public interface UniJSCallback {
    void invoke(Object data);
}
