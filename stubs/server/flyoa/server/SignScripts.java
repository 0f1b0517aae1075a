package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server stand-in's located sign-in (api/oa/sign/): each user's sign records.
 */
public class SignScripts {
    static void register(OAServer server) {
        server.add("api/oa/sign/SignList.php", request -> {
            int userID = request.user().getInt("ID");
            JSONArray signs = server.data.getJSONArray("Signs");
            JSONArray rows = new JSONArray();
            for (int i = signs.length() - 1; i >= 0; i--) {
                if (signs.getJSONObject(i).getInt("UserID") == userID) {
                    rows.put(signs.getJSONObject(i));
                }
            }
            return request.page(rows);
        });
        server.add("api/oa/sign/SignAdd.php", request -> {
            JSONObject user = request.user();
            JSONArray signs = server.data.getJSONArray("Signs");
            String photo = request.get("SignPhoto");
            signs.put(new JSONObject().put("ID", server.nextID(signs)).put("UserID", user.getInt("ID"))
                    .put("AddTime", OAServer.now()).put("Content", request.get("Content")).put("Address", request.get("Address"))
                    .put("Longitude", request.get("Longitude")).put("Latitude", request.get("Latitude"))
                    .put("Photo", photo.isEmpty() ? "" : server.keepUpload(photo)));
            return OAServer.done();
        });
    }
}
