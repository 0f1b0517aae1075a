package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The server stand-in's requests with detail rows (物资领用, 费用报销, 付款申请): the seed's budget
 * (BudgetCompanies, each with its departments and areas and their cost subjects) and Materials, the
 * rows of a request kept as RowList (uploaded photos kept and served), the summaries its list reads,
 * the old request for 再建一单 (Process<Script>Detail.php) and the applicant's withdrawal.
 */
public class ProcessRowScripts {
    static final String[] MODES = {"BottleWater", "Reimburse", "PayApply"};

    static void register(OAServer server) throws Exception {
        server.add("api/oa/process/ProcessBudgetDesign.php", request -> {
            request.user();
            return names(server.data.getJSONArray("BudgetCompanies"), null);
        });
        server.add("api/oa/process/ProcessBudgetDesignDep.php", request -> names(units(server, request, "Deps"), null));
        server.add("api/oa/process/ProcessBudgetDesignArea.php", request -> names(units(server, request, "Areas"), null));
        server.add("api/oa/process/ProcessBudgetDesignObject.php", request -> names(units(server, request, "Deps"), request.get("DepName")));
        server.add("api/oa/process/ProcessBudgetDesignObjectArea.php", request -> names(units(server, request, "Areas"), request.get("DepName")));
        server.add("api/oa/process/ProcessMaterialSearchList.php", request -> {
            request.user();
            JSONArray rows = new JSONArray();
            JSONArray materials = server.data.getJSONArray("Materials");
            for (int i = 0; i < materials.length(); i++) {
                JSONObject material = materials.getJSONObject(i);
                if (material.getString("Name").contains(request.get("SearchStr")) || material.getString("Num").contains(request.get("SearchStr"))) {
                    rows.put(material);
                }
            }
            return request.page(rows);
        });
        server.add("api/oa/process/ProcessBackApply.php", request -> {
            JSONObject user = request.user();
            JSONObject process = server.find("Processes", request.getInt("ProcessTableID", 0));
            if (process == null || !process.getString("Mode").equals(request.get("Mode")) || process.getInt("UserID") != user.getInt("ID")) {
                throw new OAServer.Refusal("申请不存在！");
            }
            if (process.getInt("ProcessStatus") != 1) {
                throw new OAServer.Refusal("申请已在审批中，不能撤回！");
            }
            process.put("Status", 4).put("ProcessStatus", 0);
            return OAServer.done().put("Message", "撤回成功！");
        });
        JSONArray modes = server.data.getJSONArray("ProcessModes");
        for (int i = 0; i < modes.length(); i++) {
            String mode = modes.getJSONObject(i).getString("Mode");
            if (Arrays.asList(MODES).contains(mode)) {
                ProcessScripts.summaries.put(mode, ProcessRowScripts::rows);
                server.add("api/oa/process/Process" + modes.getJSONObject(i).optString("Script", mode) + "Detail.php", request -> detail(server, request, mode));
            }
        }
    }

    /** The departments or areas ("Deps", "Areas") of the company the request names. */
    static JSONArray units(OAServer server, OAServer.Request request, String kind) throws Exception {
        request.user();
        JSONArray companies = server.data.getJSONArray("BudgetCompanies");
        for (int i = 0; i < companies.length(); i++) {
            if (companies.getJSONObject(i).getString("Name").equals(request.get("CompanyName"))) {
                return companies.getJSONObject(i).getJSONArray(kind);
            }
        }
        throw new OAServer.Refusal("公司不存在！");
    }

    /** The Names of the rows (or the rows, if they are names) as ResultArr; with unitName, that row's Subjects. */
    static JSONObject names(JSONArray rows, String unitName) throws Exception {
        JSONArray names = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            Object row = rows.get(i);
            if (unitName == null) {
                names.put(new JSONObject().put("ID", i + 1).put("Name", row instanceof JSONObject ? ((JSONObject) row).getString("Name") : row));
            } else if (((JSONObject) row).getString("Name").equals(unitName)) {
                return names(((JSONObject) row).getJSONArray("Subjects"), null);
            }
        }
        if (unitName != null) {
            throw new OAServer.Refusal("部门或片区不存在！");
        }
        return OAServer.done().put("ResultArr", names);
    }

    /** ExpenseList kept as RowList, with what the list and the detail screens read. */
    static void rows(OAServer server, JSONObject process) throws Exception {
        JSONArray list = new JSONArray(process.optString("ExpenseList", "[]"));
        JSONArray materials = server.data.getJSONArray("Materials");
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal count = BigDecimal.ZERO;
        Set<String> objectNames = new LinkedHashSet<String>();
        StringBuilder goodsNames = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            JSONObject row = list.getJSONObject(i).put("ID", i + 1);
            objectNames.add(row.optString("ObjectName"));
            if (process.getString("Mode").equals("BottleWater")) {
                JSONObject material = null;
                for (int j = 0; j < materials.length(); j++) {
                    if (materials.getJSONObject(j).getString("Num").equals(row.optString("MaterialNum"))) {
                        material = materials.getJSONObject(j);
                    }
                }
                if (material == null) {
                    throw new OAServer.Refusal("物资不存在！");
                }
                row.put("MaterialName", material.getString("Name")).put("MaterialSpec", material.getString("Spec"))
                        .put("MaterialUnit", material.getString("Unit")).put("MaterialPrice", material.get("Price"));
                goodsNames.append(i > 0 ? "、" : "").append(material.getString("Name"));
                count = count.add(number(row.optString("Quantity")));
            } else {
                amount = amount.add(number(row.optString("Amount")));
                StringBuilder fileUrl = new StringBuilder();
                for (String part : row.optString("FileStr").split("\\|")) {
                    if (!part.isEmpty()) {
                        fileUrl.append(fileUrl.length() > 0 ? "|" : "").append(server.keepUpload(part));
                    }
                }
                row.remove("FileStr");
                row.put("FileUrl", fileUrl.toString()).put("ProductTime", row.optString("ProductDay"));
                if (row.has("PayDay")) {
                    row.put("PayTime", row.getString("PayDay"));
                }
            }
        }
        process.remove("ExpenseList");
        process.put("RowList", list).put("ReimburseType", String.join("、", objectNames)).put("Amount", amount.toPlainString());
        if (process.getString("Mode").equals("BottleWater")) {
            process.put("GoodsName", goodsNames.toString()).put("GetTime", process.optString("UseDay")).put("GetCount", count.toPlainString());
        }
    }

    static BigDecimal number(String text) throws OAServer.Refusal {
        try {
            return new BigDecimal(text.trim()).stripTrailingZeros();
        } catch (NumberFormatException e) {
            throw new OAServer.Refusal("请填写正确的数量和金额！");
        }
    }

    /** The applicant's own request of that OrderNum: InfoArr and its rows, for 再建一单. */
    static JSONObject detail(OAServer server, OAServer.Request request, String mode) throws Exception {
        JSONObject user = request.user();
        JSONArray processes = server.data.getJSONArray("Processes");
        for (int i = 0; i < processes.length(); i++) {
            JSONObject process = processes.getJSONObject(i);
            if (process.getString("OrderNum").equals(request.get("OrderNum")) && process.getString("Mode").equals(mode)
                    && process.getInt("UserID") == user.getInt("ID")) {
                JSONObject info = new JSONObject().put("AgentUserName", process.getString("UserName"))
                        .put("CompanyName", process.getString("CompanyName")).put("DepName", process.getString("DepName"))
                        .put("IsArea", Integer.parseInt(process.getString("IsArea")));
                return OAServer.done().put("InfoArr", info).put("ResultArr", process.getJSONArray("RowList"));
            }
        }
        throw new OAServer.Refusal("申请不存在！");
    }
}
