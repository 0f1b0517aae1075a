package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server stand-in's approvals (api/oa/process/): the modes one may apply for, what waits for
 * a user's decision, what a user decided, and the decision itself. Requests are ProcessScripts'.
 */
public class DealScripts {
    static void register(OAServer server) {
        server.add("api/oa/process/ProcessIndexModeList.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            JSONArray modes = server.data.getJSONArray("ProcessModes");
            for (int i = 0; i < modes.length(); i++) {
                rows.put(new JSONObject().put("ID", i + 1).put("ModeName", modes.getJSONObject(i).getString("Mode"))
                        .put("Name", modes.getJSONObject(i).getString("Name")));
            }
            return OAServer.whole(rows);
        });
        server.add("api/oa/process/ProcessDealingList.php", request -> request.page(dealing(server, request.user())));
        server.add("api/oa/process/ProcessDealingCount.php", request ->
                OAServer.done().put("ResultArr", new JSONObject().put("Count", dealing(server, request.user()).length())));
        server.add("api/oa/process/ProcessDealedList.php", request -> {
            JSONObject user = request.user();
            JSONArray rows = new JSONArray();
            JSONArray processes = server.data.getJSONArray("Processes");
            for (int i = processes.length() - 1; i >= 0; i--) {
                JSONObject process = processes.getJSONObject(i);
                JSONArray deals = process.getJSONArray("Deals");
                for (int j = deals.length() - 1; j >= 0; j--) {
                    JSONObject deal = deals.getJSONObject(j);
                    if (deal.getInt("UserID") == user.getInt("ID")) {
                        rows.put(new JSONObject(deal.toString()).put("ID", process.getInt("ID") * 1000 + j + 1)
                                .put("ProcessTableID", process.getInt("ID")).put("Mode", process.getString("Mode"))
                                .put("ModeName", modeName(server, process)).put("ProposerName", process.getString("UserName")));
                    }
                }
            }
            return request.page(rows);
        });
        server.add("api/oa/process/ProcessDealAdd.php", request -> {
            JSONObject user = request.user();
            JSONObject process = server.find("Processes", request.getInt("ProcessTableID", 0));
            JSONObject step = process == null ? null : ProcessScripts.step(server, process);
            if (step == null || !contains(step.getJSONArray("UserIDs"), user.getInt("ID"))) {
                throw new OAServer.Refusal("您不是该申请的待处理人！");
            }
            boolean passed = request.get("DealResultName").equals("通过");
            process.getJSONArray("Deals").put(new JSONObject().put("UserID", user.getInt("ID")).put("DealResult", passed ? 1 : 0)
                    .put("DealContent", request.get("DealContent")).put("AddTime", OAServer.now()));
            process.put("ProcessStatus", 0);
            if (!passed) {
                process.put("Status", 4);
            } else {
                process.put("Step", process.getInt("Step") + 1);
                process.put("Status", ProcessScripts.step(server, process) == null ? 3 : 2);
            }
            return OAServer.done().put("Message", "处理成功！");
        });
    }

    /** The requests whose current step waits for the user, newest first. */
    static JSONArray dealing(OAServer server, JSONObject user) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray processes = server.data.getJSONArray("Processes");
        for (int i = processes.length() - 1; i >= 0; i--) {
            JSONObject process = processes.getJSONObject(i);
            JSONObject step = ProcessScripts.step(server, process);
            if (step != null && contains(step.getJSONArray("UserIDs"), user.getInt("ID"))) {
                rows.put(new JSONObject().put("ID", process.getInt("ID")).put("ProcessTableID", process.getInt("ID"))
                        .put("Mode", process.getString("Mode")).put("ModeName", modeName(server, process))
                        .put("UserName", process.getString("UserName")).put("AddTime", process.getString("AddTime"))
                        .put("Status", process.getInt("Status")));
            }
        }
        return rows;
    }

    static String modeName(OAServer server, JSONObject process) throws Exception {
        JSONArray modes = server.data.getJSONArray("ProcessModes");
        for (int i = 0; i < modes.length(); i++) {
            if (modes.getJSONObject(i).getString("Mode").equals(process.getString("Mode"))) {
                return modes.getJSONObject(i).getString("Name");
            }
        }
        return process.getString("Mode");
    }

    static boolean contains(JSONArray ids, int id) throws Exception {
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getInt(i) == id) {
                return true;
            }
        }
        return false;
    }
}
