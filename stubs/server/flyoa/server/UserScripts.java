package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server stand-in's user scripts (api/user/).
 */
public class UserScripts {
    static void register(OAServer server) {
        server.add("api/user/Login.php", request -> {
            JSONArray users = server.data.getJSONArray("Users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("UserName").equals(request.get("UserName"))) {
                    if (!user.getString("Password").equalsIgnoreCase(request.get("Password"))) {
                        break;
                    }
                    return OAServer.done().put("RowUser", rowUser(server, user, server.newToken(user.getInt("ID"))));
                }
            }
            throw new OAServer.Refusal("登录名或密码错误！");
        });
        server.add("api/user/AutoLogin.php", request ->
                OAServer.done().put("RowUser", rowUser(server, request.user(), request.get("Token"))));
        server.add("api/user/Refresh.php", request ->
                OAServer.done().put("RowUser", rowUser(server, request.user(), request.get("Token"))));
    }

    /** The user's row as the app keeps it: the seed row less its password, with the Token. */
    static JSONObject rowUser(OAServer server, JSONObject user, String token) throws Exception {
        JSONObject rowUser = new JSONObject(user.toString());
        rowUser.remove("Password");
        rowUser.put("Token", token);
        return rowUser;
    }
}
