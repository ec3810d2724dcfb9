/*
 * Bridges a uni-app JS call to a native file-picker screen and turns the intent extras it returns
 * into JSON for the JS callback. chooseFile stores the callback and starts the picker activity,
 * passing the options as a string extra. onActivityResult matches the request code and reads
 * either a "respond" list of FileBean (state 200) or an "errMsg"/"e" pair (state 500). The stored
 * callback is shared state, so each call replaces the previous one.
 */
package hpl.kivii.choosefile;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import hpl.kivii.choosefile.bean.FileBean;
import hpl.kivii.choosefile.view.ChooseFileActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;

public class ChooseFileModule extends UniModule {

    /**
     * Callback from the latest chooseFile call; a second call before a result arrives overwrites
     * it, so only the latest caller is answered.
     */
    private UniJSCallback jsCallback;
    /**
     * Ties the picker's result back to this module; results with any other code are left to the
     * base class.
     */
    public static int REQUEST_CODE = 1185;

    /**
     * Opens the file chooser; the result is delivered to the callback from onActivityResult.
     */
    @UniJSMethod(
            uiThread = true
    )
    public void chooseFile(JSONObject options, UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;
        // The picker starts only when the host context is an Activity; otherwise the callback is
        // stored but nothing is launched.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Intent intent = new Intent(activity, ChooseFileActivity.class);
            if (options != null) {
                intent.putExtra("options", options.toString());
            }
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && data != null && data.hasExtra("respond")) {
            ArrayList<FileBean> fileBeans = data.getParcelableArrayListExtra("respond");
            JSONObject result = new JSONObject();
            JSONArray fileArr = new JSONArray();
            // A null or empty list still yields state 200 with an empty files array.
            if (fileBeans != null && !fileBeans.isEmpty()) {
                for (FileBean fileBean : fileBeans) {
                    fileArr.add(fileBean.toJSON());
                }
            }
            result.put("state", 200);
            result.put("files", fileArr);
            if (jsCallback != null) {
                jsCallback.invoke(result);
            }
        } else if (requestCode == REQUEST_CODE && data != null && data.hasExtra("errMsg")) {
            JSONObject result = new JSONObject();
            result.put("state", 500);
            result.put("msg", data.getStringExtra("errMsg"));
            result.put("e", data.getStringExtra("e"));
            if (jsCallback != null) {
                jsCallback.invoke(result);
            }
        } else {
            // Results with another request code, no data, or neither extra reach the base handler,
            // so the callback is not invoked.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
