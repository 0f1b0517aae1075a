package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The server stand-in's requests for approval (api/oa/process/): one store, "Processes", for every
 * mode. A request keeps what its form posted, its applicant, Status (1 待处理, 2 处理中, 3 已通过,
 * 4 已废弃), ProcessStatus (1 while the applicant may still withdraw), the approval step it waits
 * at and the decisions taken ("Deals"). The seed's ProcessModes name each mode, its scripts'
 * name and its approval steps (ProcessSteps when it names none).
 */
public class ProcessScripts {
    /** Fills the keys a mode's list cells and detail screen read from what its form posted. */
    interface Summary {
        void derive(OAServer server, JSONObject process) throws Exception;
    }

    static final Map<String, Summary> summaries = new HashMap<String, Summary>();

    static void register(OAServer server) throws Exception {
        // the summaries of the staff requests (leave, business trip, promotion, dimission, overtime, seal, certificate)
        // their detail screens read 是/否 choices as IsOut / IsOriginal: 1 是, 0 否
        summaries.put("Seal", (srv, process) -> process.put("IsOut", process.optString("IsOutName").equals("是") ? 1 : 0));
        summaries.put("Certificate", (srv, process) -> process.put("IsOut", process.optString("IsOutName").equals("是") ? 1 : 0)
                .put("IsOriginal", process.optString("IsOriginalName").equals("是") ? 1 : 0));

        // the summaries of the affairs (reception, visit, equipment, punishment, reward, ticket dispatch, big customer)
        summaries.put("TicketDispatch", (srv, process) -> {
            JSONArray members = srv.data.getJSONArray("TicketMembers");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).getString("Mobile").equals(process.optString("ToMemberMobile"))) {
                    process.put("ToMemberName", members.getJSONObject(i).getString("Name"));
                }
            }
        });
        // the gift types (water tickets) to be had in a district
        server.add("api/oa/process/ProcessTicketDispatchGoodsList.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            JSONArray goods = server.data.getJSONArray("TicketGoods");
            for (int i = 0; i < goods.length(); i++) {
                JSONObject row = goods.getJSONObject(i);
                if (row.getString("Province").equals(request.get("Province")) && row.getString("City").equals(request.get("City"))
                        && row.getString("District").equals(request.get("District"))) {
                    rows.put(row);
                }
            }
            return OAServer.done().put("ResultArr", rows);
        });

        // (the summaries of the requests with detail rows are ProcessRowScripts')
        JSONArray modes = server.data.getJSONArray("ProcessModes");
        for (int i = 0; i < modes.length(); i++) {
            String mode = modes.getJSONObject(i).getString("Mode");
            String script = "api/oa/process/Process" + modes.getJSONObject(i).optString("Script", mode);
            server.add(script + "Add.php", request -> add(server, request, mode));
            // ProcessExpenseApplyList.php lists the reimbursements
            server.add(script + (script.endsWith("List") ? ".php" : "List.php"), request -> {
                JSONObject user = request.user();
                JSONArray rows = new JSONArray();
                JSONArray processes = server.data.getJSONArray("Processes");
                for (int j = processes.length() - 1; j >= 0; j--) {
                    JSONObject process = processes.getJSONObject(j);
                    if (process.getString("Mode").equals(mode) && process.getInt("UserID") == user.getInt("ID")) {
                        rows.put(process);
                    }
                }
                return request.page(rows);
            });
            server.add(script + "Show.php", request -> {
                JSONObject process = process(server, request, mode);
                JSONObject answer = OAServer.done().put("RowProcess", process);
                return process.has("RowList") ? answer.put("RowList", process.getJSONArray("RowList")) : answer;
            });
        }
        server.add("api/oa/process/ProcessDealRecordList.php", request -> {
            JSONObject process = process(server, request, request.get("Mode"));
            JSONArray rows = new JSONArray();
            JSONArray deals = process.getJSONArray("Deals");
            for (int i = 0; i < deals.length(); i++) {
                JSONObject dealer = server.find("Users", deals.getJSONObject(i).getInt("UserID"));
                rows.put(new JSONObject(deals.getJSONObject(i).toString()).put("ID", i + 1)
                        .put("UserName", dealer.getString("Name")).put("UserMobile", dealer.getString("Mobile")));
            }
            JSONObject step = step(server, process);
            if (step != null) {
                StringBuilder names = new StringBuilder();
                JSONArray userIDs = step.getJSONArray("UserIDs");
                for (int i = 0; i < userIDs.length(); i++) {
                    names.append(i > 0 ? "、" : "").append(server.find("Users", userIDs.getInt(i)).getString("Name"));
                }
                rows.put(new JSONObject().put("ID", deals.length() + 1).put("DealerCompanyS", step.getString("DealerCompanyS"))
                        .put("DealerDepS", step.getString("DealerDepS")).put("DealerRoleS", step.getString("DealerRoleS"))
                        .put("DealerUserS", names.toString()));
            }
            return request.page(rows);
        });
    }

    /** Keeps a new request of the mode, waiting for its first approval step. */
    static JSONObject add(OAServer server, OAServer.Request request, String mode) throws Exception {
        JSONObject user = request.user();
        JSONArray processes = server.data.getJSONArray("Processes");
        int id = server.nextID(processes);
        JSONObject process = new JSONObject();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            if (!param.getKey().equals("Token")) {
                process.put(param.getKey(), param.getValue());
            }
        }
        process.put("ID", id).put("Mode", mode).put("UserID", user.getInt("ID")).put("UserName", user.getString("Name"))
                .put("AddTime", OAServer.now()).put("OrderNum", String.format("OA%08d", id))
                .put("Status", 1).put("ProcessStatus", 1).put("Step", 0).put("Deals", new JSONArray())
                .put("Critical", critical(process.optString("CriticalName")));
        Summary summary = summaries.get(mode);
        if (summary != null) {
            summary.derive(server, process);
        }
        processes.put(process);
        return OAServer.done().put("Message", "申请提交成功！");
    }

    /** 1 正常, 2 微急, 3 紧急. */
    static int critical(String criticalName) {
        return criticalName.equals("紧急") ? 3 : criticalName.equals("微急") ? 2 : 1;
    }

    /** The request the parameter ID names, of that mode, if the user may see it: its applicant or one of its approvers. */
    static JSONObject process(OAServer server, OAServer.Request request, String mode) throws Exception {
        JSONObject user = request.user();
        JSONObject process = server.find("Processes", request.getInt("ID", 0));
        if (process == null || !process.getString("Mode").equals(mode)) {
            throw new OAServer.Refusal("申请不存在！");
        }
        if (process.getInt("UserID") != user.getInt("ID") && !isApprover(server, process, user.getInt("ID"))) {
            throw new OAServer.Refusal("无权查看该申请！");
        }
        return process;
    }

    static JSONArray steps(OAServer server, String mode) throws Exception {
        JSONArray modes = server.data.getJSONArray("ProcessModes");
        for (int i = 0; i < modes.length(); i++) {
            if (modes.getJSONObject(i).getString("Mode").equals(mode) && modes.getJSONObject(i).has("Steps")) {
                return modes.getJSONObject(i).getJSONArray("Steps");
            }
        }
        return server.data.getJSONArray("ProcessSteps");
    }

    /** The step the request waits at, or null once it has ended. */
    static JSONObject step(OAServer server, JSONObject process) throws Exception {
        JSONArray steps = steps(server, process.getString("Mode"));
        int status = process.getInt("Status");
        return (status == 1 || status == 2) && process.getInt("Step") < steps.length() ? steps.getJSONObject(process.getInt("Step")) : null;
    }

    static boolean isApprover(OAServer server, JSONObject process, int userID) throws Exception {
        JSONArray steps = steps(server, process.getString("Mode"));
        for (int i = 0; i < steps.length(); i++) {
            if (DealScripts.contains(steps.getJSONObject(i).getJSONArray("UserIDs"), userID)) {
                return true;
            }
        }
        return false;
    }
}
