/*
 * Runs on its own named thread, posts a form with the app version, package name and, when present,
 * the SDK version map, then parses the JSON reply. A reply with code 0 hands its data.patches list
 * to onPatchesFetched. An HTTP failure, a non-zero code or any exception goes through fail, which
 * calls onFetchError and then onFetchRemoteFailed. All callbacks run on this thread, not the
 * caller's.
 */
package jaldalix.common.host;

import android.util.Log;

import com.bytedance.frankie.Frankie;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import osdk.okhttp3.FormBody;
import osdk.okhttp3.OkHttpClient;
import osdk.okhttp3.Request;
import osdk.okhttp3.Response;

/** Asks FrankieConfigs.configUrl for the patch list on its own thread. */
public class RemotePatchFetcher extends Thread {
    public interface Callback {
        void onPatchesFetched(List<PatchInfo> list);

        void onFetchRemoteFailed();

        void onFetchError(String errorTip);
    }

    private final Callback callback;

    public RemotePatchFetcher(Callback callback) {
        super("frankie-fetch");
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Frankie frankie = Frankie.getInstance();
            FormBody.Builder form = new FormBody.Builder()
                    .add("app_version", String.valueOf(Frankie.getAppVersionName(frankie.getApplication())))
                    .add("package_name", frankie.getApplication().getPackageName());
            Map<String, String> sdkVersions = frankie.getSdkVersionMap();
            if (sdkVersions != null) {
                // The map is sent as one JSON object string.
                form.add("sdk_versions", new JSONObject(sdkVersions).toString());
            }
            Request request = new Request.Builder().url(FrankieConfigs.configUrl).post(form.build()).build();
            // A new client with default settings is built for each fetch.
            Response response = new OkHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                fail("http " + response.code());
                return;
            }
            JSONObject json = new JSONObject(response.body().string());
            // A reply without a code counts as -1 and fails.
            if (json.optInt("code", -1) != 0) {
                fail("code " + json.optInt("code", -1) + " " + json.optString("msg"));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // A missing data or patches entry gives an empty list, which still counts as a
            // successful fetch; an exception thrown inside onPatchesFetched is caught below, so
            // fail can follow it.
            callback.onPatchesFetched(PatchInfo.listFromJson(data == null ? null : data.optJSONArray("patches")));
        } catch (Exception e) {
            fail(String.valueOf(e));
        }
    }

    private void fail(String tip) {
        Log.e("Frankie", "fetch patch list failed: " + tip);
        callback.onFetchError(tip);
        callback.onFetchRemoteFailed();
    }
}
