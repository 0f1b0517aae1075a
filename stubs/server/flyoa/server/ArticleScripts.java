package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's articles (api/article/) and work handbook (api/oa/handbook/).
 */
public class ArticleScripts {
    static void register(OAServer server) {
        server.add("api/article/ArticleList.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            for (JSONObject article : articles(server, columnOf(server, request.getInt("ColumnID", 0)))) {
                JSONObject row = new JSONObject(article.toString());
                row.remove("Content");
                rows.put(row);
            }
            return request.page(rows);
        });
        server.add("api/article/ArticleShow.php", request -> {
            request.user();
            JSONObject article = server.find("Articles", request.getInt("ArticleID", 0));
            if (article == null) {
                throw new OAServer.Refusal("文章不存在！");
            }
            article.put("Hits", article.getInt("Hits") + 1);
            List<JSONObject> column = articles(server, article.getInt("ColumnID"));
            int index = column.indexOf(article);
            JSONObject rowArticle = new JSONObject(article.toString())
                    .put("PreArticleID", index > 0 ? column.get(index - 1).getInt("ID") : 0)
                    .put("NextArticleID", index < column.size() - 1 ? column.get(index + 1).getInt("ID") : 0);
            return OAServer.done().put("RowArticle", rowArticle);
        });
        server.add("api/oa/handbook/UserHandbook.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            addHandbookColumns(server.data.getJSONArray("HandbookColumns"), 0, 1, "|0|", rows);
            return OAServer.whole(rows);
        });
        server.add("api/oa/handbook/UserHandbookList.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            JSONArray handbooks = server.data.getJSONArray("Handbooks");
            for (int i = 0; i < handbooks.length(); i++) {
                JSONObject handbook = handbooks.getJSONObject(i);
                if (handbook.getInt("ColumnID") == request.getInt("ColumnID", 0)) {
                    rows.put(new JSONObject().put("ID", handbook.getInt("ID")).put("Title", handbook.getString("Title"))
                            .put("ColumnID", handbook.getInt("ColumnID")));
                }
            }
            return request.page(rows);
        });
        server.add("api/oa/handbook/UserHandbookShow.php", request -> {
            request.user();
            JSONObject handbook = server.find("Handbooks", request.getInt("HandbookID", 0));
            if (handbook == null) {
                throw new OAServer.Refusal("手册不存在！");
            }
            return OAServer.done().put("RowHandbook", handbook);
        });
    }

    /** A news column, or the help column when none is named. */
    static int columnOf(OAServer server, int columnID) throws Exception {
        return columnID == 0 ? server.data.getInt("HelpColumnID") : columnID;
    }

    /** The column's articles, newest first. */
    static List<JSONObject> articles(OAServer server, int columnID) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray articles = server.data.getJSONArray("Articles");
        for (int i = articles.length() - 1; i >= 0; i--) {
            if (articles.getJSONObject(i).getInt("ColumnID") == columnID) {
                rows.add(articles.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The columns under upColumnID, each followed by its own (depth first), with Level and the path of their parents. */
    static void addHandbookColumns(JSONArray columns, int upColumnID, int level, String upColumnIDString, JSONArray rows) throws Exception {
        for (int i = 0; i < columns.length(); i++) {
            JSONObject column = columns.getJSONObject(i);
            if (column.getInt("UpColumnID") == upColumnID) {
                rows.put(new JSONObject(column.toString()).put("Level", level).put("UpColumnIDString", upColumnIDString));
                addHandbookColumns(columns, column.getInt("ID"), level + 1, upColumnIDString + column.getInt("ID") + "|", rows);
            }
        }
    }
}
