/*
 * Maps one patch entry between JSON and fields: fromJson reads an object with lenient defaults,
 * toJson writes the same six keys back, and listFromJson turns an array into a list.
 */
package jaldalix.common.host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One patch of the list: its id, version, hash, type (1 code, 2 native library) and URLs. */
public class PatchInfo {
    public static final int TYPE_CODE = 1;
    public static final int TYPE_SO = 2;

    public String id;
    public int version;
    public String hash;
    public int type;
    public String name;
    /** URL-encoded JSON array of the URLs it can be downloaded from. */
    public String urls;

    public static PatchInfo fromJson(JSONObject json) {
        PatchInfo info = new PatchInfo();
        info.id = json.optString("id");
        info.version = json.optInt("version");
        info.hash = json.optString("hash");
        // A missing type counts as TYPE_CODE, so an entry without it is handled as a code patch.
        info.type = json.optInt("type", TYPE_CODE);
        // A missing name falls back to the id, which optString has already read as an empty string
        // if it too is missing.
        info.name = json.optString("name", info.id);
        info.urls = json.optString("urls");
        return info;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("version", version).put("hash", hash)
                .put("type", type).put("name", name).put("urls", urls);
    }

    public static List<PatchInfo> listFromJson(JSONArray array) {
        List<PatchInfo> list = new ArrayList<>();
        // A null array gives an empty list, and elements that are not objects are skipped instead
        // of failing the whole list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(fromJson(json));
            }
        }
        return list;
    }
}
