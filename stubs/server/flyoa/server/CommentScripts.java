package flyoa.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's peer evaluation (api/oa/UserComment.php, by Action): templates, the
 * colleagues each names, their questions, and the evaluations kept per template, evaluator and
 * colleague.
 */
public class CommentScripts {
    static void register(OAServer server) {
        server.add("api/oa/UserComment.php", request -> {
            JSONObject user = request.user();
            String action = request.get("Action");
            if (action.equals("TempleteList")) {
                JSONArray rows = new JSONArray();
                JSONArray templetes = server.data.getJSONArray("UserCommentTempletes");
                for (int i = 0; i < templetes.length(); i++) {
                    JSONObject templete = templetes.getJSONObject(i);
                    rows.put(new JSONObject().put("ID", templete.getInt("ID")).put("Name", templete.getString("Name"))
                            .put("Info", templete.getString("Info")));
                }
                return request.page(rows);
            }
            if (action.equals("UserCommentDetail")) {
                JSONObject comment = server.find("UserComments", request.getInt("ID", 0));
                if (comment == null || comment.getInt("UserID") != user.getInt("ID")) {
                    throw new OAServer.Refusal("评价不存在！");
                }
                JSONArray rows = new JSONArray();
                for (JSONObject question : questions(server, comment.getInt("TempleteID"))) {
                    JSONArray chosen = comment.getJSONObject("ChooseData").optJSONArray(question.getInt("ID") + "");
                    rows.put(new JSONObject(question.toString()).put("SelectedAnswerIndexArr", chosen == null ? new JSONArray() : chosen));
                }
                return OAServer.done().put("ResultArr", rows);
            }
            JSONObject templete = server.find("UserCommentTempletes", request.getInt("TempleteID", 0));
            if (templete == null) {
                throw new OAServer.Refusal("互评不存在！");
            }
            if (action.equals("TempleteToUserList")) {
                JSONArray rows = new JSONArray();
                for (JSONObject toUser : colleagues(server, templete, user)) {
                    JSONObject row = new JSONObject().put("ID", toUser.getInt("ID")).put("Name", toUser.getString("Name"))
                            .put("Photo", toUser.getString("Photo")).put("CompanyName", toUser.getString("CompanyName"))
                            .put("RoleName", toUser.optString("RoleName"));
                    JSONObject comment = comment(server, templete.getInt("ID"), user.getInt("ID"), toUser.getInt("ID"));
                    rows.put(comment == null ? row : row.put("OA_UserCommentID", comment.getInt("ID")));
                }
                return OAServer.done().put("ResultArr", rows);
            }
            if (action.equals("TempleteQuestionList")) {
                return OAServer.done().put("ResultArr", new JSONArray(questions(server, templete.getInt("ID"))));
            }
            if (action.equals("UserCommentAdd")) {
                int toUserID = request.getInt("ToUserID", 0);
                if (!colleagues(server, templete, user).contains(server.find("Users", toUserID))) {
                    throw new OAServer.Refusal("评价对象不存在！");
                }
                if (comment(server, templete.getInt("ID"), user.getInt("ID"), toUserID) != null) {
                    throw new OAServer.Refusal("已评价过该同事！");
                }
                JSONObject chooseData = new JSONObject();
                try {
                    JSONObject posted = new JSONObject(request.get("ChooseData"));
                    for (JSONObject question : questions(server, templete.getInt("ID"))) {
                        JSONArray chosen = posted.optJSONArray(question.getInt("ID") + "");
                        if (chosen == null || chosen.length() == 0) {
                            throw new OAServer.Refusal("有题目未选答，请检查！");
                        }
                        JSONArray indexes = new JSONArray();
                        for (int i = 0; i < chosen.length(); i++) {
                            indexes.put(chosen.getInt(i));
                        }
                        chooseData.put(question.getInt("ID") + "", indexes);
                    }
                } catch (JSONException e) {
                    throw new OAServer.Refusal("提交的答案有误！");
                }
                JSONArray comments = server.data.getJSONArray("UserComments");
                comments.put(new JSONObject().put("ID", server.nextID(comments)).put("TempleteID", templete.getInt("ID"))
                        .put("UserID", user.getInt("ID")).put("ToUserID", toUserID).put("ChooseData", chooseData)
                        .put("AddTime", OAServer.now()));
                return OAServer.done();
            }
            throw new OAServer.Refusal("未知操作！");
        });
    }

    /** The colleagues the template names, the user left out. */
    static List<JSONObject> colleagues(OAServer server, JSONObject templete, JSONObject user) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray toUserIDs = templete.getJSONArray("ToUserIDs");
        for (int i = 0; i < toUserIDs.length(); i++) {
            if (toUserIDs.getInt(i) != user.getInt("ID")) {
                rows.add(server.find("Users", toUserIDs.getInt(i)));
            }
        }
        return rows;
    }

    /** The template's questions, in order. */
    static List<JSONObject> questions(OAServer server, int templeteID) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray questions = server.data.getJSONArray("UserCommentQuestions");
        for (int i = 0; i < questions.length(); i++) {
            if (questions.getJSONObject(i).getInt("TempleteID") == templeteID) {
                rows.add(questions.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The user's evaluation of that colleague under the template, or null before it is done. */
    static JSONObject comment(OAServer server, int templeteID, int userID, int toUserID) throws Exception {
        JSONArray comments = server.data.getJSONArray("UserComments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject comment = comments.getJSONObject(i);
            if (comment.getInt("TempleteID") == templeteID && comment.getInt("UserID") == userID
                    && comment.getInt("ToUserID") == toUserID) {
                return comment;
            }
        }
        return null;
    }
}
