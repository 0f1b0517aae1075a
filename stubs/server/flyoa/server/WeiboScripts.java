package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server stand-in's weibo (api/oa/weibo/): posts, their comments and likes.
 */
public class WeiboScripts {
    static void register(OAServer server) {
        server.add("api/oa/weibo/WeiboList.php", request -> {
            JSONObject user = request.user();
            JSONArray rows = new JSONArray();
            JSONArray weibos = server.data.getJSONArray("Weibos");
            for (int i = weibos.length() - 1; i >= 0; i--) {
                JSONObject weibo = weibos.getJSONObject(i);
                if (request.get("SearchKey_UserID").isEmpty() || weibo.getInt("UserID") == request.getInt("SearchKey_UserID", 0)) {
                    rows.put(rowWeibo(server, weibo, user));
                }
            }
            return request.page(rows);
        });
        server.add("api/oa/weibo/WeiboShow.php", request ->
                OAServer.done().put("RowWeibo", rowWeibo(server, weibo(server, request), request.user())));
        server.add("api/oa/weibo/WeiboZan.php", request -> {
            JSONObject user = request.user();
            JSONObject weibo = weibo(server, request);
            JSONArray zans = server.data.getJSONArray("WeiboZans");
            JSONObject zan = mine(zans, weibo, user);
            if (zan == null) {
                zans.put(new JSONObject().put("ID", server.nextID(zans)).put("WeiboID", weibo.getInt("ID"))
                        .put("UserID", user.getInt("ID")).put("AddTime", OAServer.now()));
            } else {
                for (int i = 0; i < zans.length(); i++) {
                    if (zans.getJSONObject(i) == zan) {
                        zans.remove(i);
                    }
                }
            }
            return OAServer.done().put("RowWeibo", rowWeibo(server, weibo, user));
        });
        server.add("api/oa/weibo/WeiboCommentList.php", request -> request.page(rows(server, "WeiboComments", request)));
        server.add("api/oa/weibo/WeiboZanList.php", request -> request.page(rows(server, "WeiboZans", request)));
        server.add("api/oa/weibo/WeiboCommentAdd.php", request -> {
            JSONObject user = request.user();
            JSONObject weibo = weibo(server, request);
            if (request.get("Content").trim().isEmpty()) {
                throw new OAServer.Refusal("请输入评论内容！");
            }
            JSONArray comments = server.data.getJSONArray("WeiboComments");
            comments.put(new JSONObject().put("ID", server.nextID(comments)).put("WeiboID", weibo.getInt("ID"))
                    .put("UserID", user.getInt("ID")).put("Content", request.get("Content")).put("AddTime", OAServer.now()));
            return OAServer.done().put("RowWeibo", rowWeibo(server, weibo, user));
        });
        server.add("api/oa/weibo/WeiboAdd.php", request -> {
            JSONObject user = request.user();
            if (request.get("Content").trim().isEmpty()) {
                throw new OAServer.Refusal("请输入微博内容！");
            }
            JSONArray weibos = server.data.getJSONArray("Weibos");
            JSONObject weibo = new JSONObject().put("ID", server.nextID(weibos)).put("UserID", user.getInt("ID"))
                    .put("Content", request.get("Content")).put("AddTime", OAServer.now())
                    .put("Photo", request.get("WeiboPhoto").isEmpty() ? "" : server.keepUpload(request.get("WeiboPhoto")));
            weibos.put(weibo);
            return OAServer.done().put("RowWeibo", rowWeibo(server, weibo, user));
        });
        server.add("api/oa/weibo/WeiboUserDetail.php", request -> {
            request.user();
            JSONObject weiboUser = server.find("Users", request.getInt("WeiboUserID", 0));
            if (weiboUser == null) {
                throw new OAServer.Refusal("用户不存在！");
            }
            return OAServer.done().put("RowWeiboUser", new JSONObject().put("ID", weiboUser.getInt("ID"))
                    .put("Name", weiboUser.getString("Name")).put("Mobile", weiboUser.getString("Mobile"))
                    .put("Photo", weiboUser.getString("Photo")).put("DepName", weiboUser.getString("DepName"))
                    .put("RoleName", weiboUser.optString("RoleName")));
        });
    }

    static JSONObject weibo(OAServer server, OAServer.Request request) throws Exception {
        JSONObject weibo = server.find("Weibos", request.getInt("WeiboID", 0));
        if (weibo == null) {
            throw new OAServer.Refusal("微博不存在！");
        }
        return weibo;
    }

    /** The user's row of that post in the table, or null. */
    static JSONObject mine(JSONArray table, JSONObject weibo, JSONObject user) throws Exception {
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.getJSONObject(i);
            if (row.getInt("WeiboID") == weibo.getInt("ID") && row.getInt("UserID") == user.getInt("ID")) {
                return row;
            }
        }
        return null;
    }

    static int count(JSONArray table, JSONObject weibo) throws Exception {
        int count = 0;
        for (int i = 0; i < table.length(); i++) {
            if (table.getJSONObject(i).getInt("WeiboID") == weibo.getInt("ID")) {
                count++;
            }
        }
        return count;
    }

    /** A post as the app shows it: its writer, its counts, and whether the asking user liked or commented on it. */
    static JSONObject rowWeibo(OAServer server, JSONObject weibo, JSONObject user) throws Exception {
        JSONObject writer = server.find("Users", weibo.getInt("UserID"));
        JSONArray zans = server.data.getJSONArray("WeiboZans");
        JSONArray comments = server.data.getJSONArray("WeiboComments");
        return new JSONObject(weibo.toString()).put("Name", writer.getString("Name")).put("UserPhoto", writer.getString("Photo"))
                .put("UserDepName", writer.getString("DepName"))
                .put("ZanCount", count(zans, weibo)).put("CommentCount", count(comments, weibo))
                .put("IsZaned", mine(zans, weibo, user) != null).put("IsCommented", mine(comments, weibo, user) != null);
    }

    /** The post's comments or likes, newest first, each with its writer. */
    static JSONArray rows(OAServer server, String table, OAServer.Request request) throws Exception {
        request.user();
        JSONArray rows = new JSONArray();
        JSONArray all = server.data.getJSONArray(table);
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject row = all.getJSONObject(i);
            if (row.getInt("WeiboID") == request.getInt("SearchKey_WeiboID", 0)) {
                JSONObject writer = server.find("Users", row.getInt("UserID"));
                rows.put(new JSONObject(row.toString()).put("Name", writer.getString("Name")).put("UserPhoto", writer.getString("Photo")));
            }
        }
        return rows;
    }
}
