package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's user scripts (api/user/) and the app's update check.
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
        server.add("api/user/PhotoUpload.php", request -> {
            JSONObject user = request.user();
            user.put("Photo", server.keepUpload(request.get("UserPhoto")));
            return OAServer.done().put("RowUser", rowUser(server, user, request.get("Token")));
        });
        server.add("api/user/ChangeBankInfo.php", request -> {
            JSONObject user = request.user();
            user.put("BankName", request.get("BankName")).put("BankNum", request.get("BankNum"));
            return OAServer.done().put("Message", "银行卡设置成功！").put("RowUser", rowUser(server, user, request.get("Token")))
                    .put("BankInfo", new JSONObject().put("BankName", user.getString("BankName")).put("BankNum", user.getString("BankNum")));
        });
        server.add("api/user/Password.php", request -> {
            JSONObject user = request.user();
            if (!user.getString("Password").equalsIgnoreCase(md5(request.get("PasswordOld")))) {
                throw new OAServer.Refusal("原密码错误！");
            }
            user.put("Password", md5(request.get("PasswordNew")));
            return OAServer.done().put("Message", "密码修改成功！").put("RowUser", rowUser(server, user, request.get("Token")));
        });
        server.add("api/user/MessageList.php", request -> {
            JSONObject user = request.user();
            JSONArray rows = new JSONArray();
            for (JSONObject message : messages(server, user)) {
                rows.put(new JSONObject().put("ID", message.getInt("ID")).put("Title", message.getString("Title"))
                        .put("TitleColor", message.getString("TitleColor")).put("TitleType", message.getString("TitleType"))
                        .put("AddTime", message.getString("AddTime")).put("HasReply", reply(server, user, message.getInt("ID")) == null ? 0 : 1));
            }
            return request.page(rows).put("RowUser", rowUser(server, user, request.get("Token")));
        });
        server.add("api/user/MessageShow.php", request -> {
            JSONObject user = request.user();
            JSONObject message = message(server, user, request.getInt("UserMessageID", 0));
            JSONObject reply = reply(server, user, message.getInt("ID"));
            JSONObject answer = OAServer.done().put("RowUserMessage", message).put("HasReply", reply == null ? 0 : 1);
            return reply == null ? answer : answer.put("RowUserMessageReply", reply);
        });
        server.add("api/user/MessageReplyAdd.php", request -> {
            JSONObject user = request.user();
            JSONObject message = message(server, user, request.getInt("UserMessageID", 0));
            if (reply(server, user, message.getInt("ID")) != null) {
                throw new OAServer.Refusal("该消息已回复！");
            }
            JSONArray replies = server.data.getJSONArray("MessageReplies");
            JSONObject reply = new JSONObject().put("ID", server.nextID(replies)).put("MessageID", message.getInt("ID"))
                    .put("UserID", user.getInt("ID")).put("AskChoose", request.get("AskChoose"))
                    .put("Reply", request.get("Reply")).put("AddTime", OAServer.now());
            replies.put(reply);
            return OAServer.done().put("Message", "回复成功！").put("RowUserMessageReply", reply)
                    .put("RowUser", rowUser(server, user, request.get("Token")));
        });
        server.add("api/app/Update.php", request -> OAServer.done().put("RowVersion", server.data.getJSONObject("AppVersion")));
    }

    /** The messages sent to the user, newest first. */
    static List<JSONObject> messages(OAServer server, JSONObject user) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray messages = server.data.getJSONArray("Messages");
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONArray userIDs = messages.getJSONObject(i).getJSONArray("UserIDs");
            for (int j = 0; j < userIDs.length(); j++) {
                if (userIDs.getInt(j) == user.getInt("ID")) {
                    list.add(messages.getJSONObject(i));
                }
            }
        }
        return list;
    }

    static JSONObject message(OAServer server, JSONObject user, int messageID) throws Exception {
        for (JSONObject message : messages(server, user)) {
            if (message.getInt("ID") == messageID) {
                return message;
            }
        }
        throw new OAServer.Refusal("消息不存在！");
    }

    /** The user's reply to the message, or null. */
    static JSONObject reply(OAServer server, JSONObject user, int messageID) throws Exception {
        JSONArray replies = server.data.getJSONArray("MessageReplies");
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            if (reply.getInt("MessageID") == messageID && reply.getInt("UserID") == user.getInt("ID")) {
                return reply;
            }
        }
        return null;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** The user's row as the app keeps it: the seed row less its password, with the Token and the count of unanswered messages. */
    static JSONObject rowUser(OAServer server, JSONObject user, String token) throws Exception {
        JSONObject rowUser = new JSONObject(user.toString());
        rowUser.remove("Password");
        rowUser.put("Token", token);
        int noReplyCount = 0;
        for (JSONObject message : messages(server, user)) {
            if (reply(server, user, message.getInt("ID")) == null) {
                noReplyCount++;
            }
        }
        return rowUser.put("UserMessageNoReplyCount", noReplyCount);
    }
}
