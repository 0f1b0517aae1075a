package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server stand-in's contacts (api/oa/contactbook/): companies, their departments and their
 * staff (the Users table).
 */
public class ContactbookScripts {
    static void register(OAServer server) {
        server.add("api/oa/contactbook/Contactbook_Company.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            JSONArray companies = server.data.getJSONArray("Companies");
            for (int i = 0; i < companies.length(); i++) {
                JSONObject company = companies.getJSONObject(i);
                rows.put(new JSONObject().put("ID", company.getInt("ID")).put("Name", company.getString("Name"))
                        .put("UserCount", staff(server, "CompanyID", company.getInt("ID"), "").length()));
            }
            return OAServer.whole(rows);
        });
        server.add("api/oa/contactbook/Contactbook_Dep.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            JSONArray departments = server.data.getJSONArray("Departments");
            for (int i = 0; i < departments.length(); i++) {
                JSONObject department = departments.getJSONObject(i);
                if (department.getInt("CompanyID") == request.getInt("CompanyID", 0)) {
                    rows.put(new JSONObject(department.toString())
                            .put("UserCount", staff(server, "DepID", department.getInt("ID"), "").length()));
                }
            }
            return OAServer.whole(rows);
        });
        server.add("api/oa/contactbook/Contactbook_User.php", request -> {
            request.user();
            String keyword = request.get("Keyword").trim();
            return OAServer.whole(keyword.isEmpty() ? staff(server, "DepID", request.getInt("DepID", 0), "") : staff(server, null, 0, keyword));
        });
    }

    /** The staff whose key (CompanyID or DepID) is id, or, with no key, whose name or mobile holds the keyword. */
    static JSONArray staff(OAServer server, String key, int id, String keyword) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray users = server.data.getJSONArray("Users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (key == null ? user.getString("Name").contains(keyword) || user.getString("Mobile").contains(keyword) : user.getInt(key) == id) {
                rows.put(new JSONObject().put("ID", user.getInt("ID")).put("Name", user.getString("Name"))
                        .put("Mobile", user.getString("Mobile")).put("DepID", user.getInt("DepID")));
            }
        }
        return rows;
    }
}
