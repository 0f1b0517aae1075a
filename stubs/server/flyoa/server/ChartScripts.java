package flyoa.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server stand-in's sales charts (api/oa/chart/): web pages with a table of the seed's sales
 * rows summed by station, area or company. A request without a known Token gets no page.
 */
public class ChartScripts {
    static void register(OAServer server) {
        server.add("api/oa/chart/ChartStation.php", request -> chart(server, request, "水站销量", "水站", "StationName"));
        server.add("api/oa/chart/ChartStationArea.php", request -> chart(server, request, "片区销量", "片区", "AreaName"));
        server.add("api/oa/chart/ChartCompany.php", request -> chart(server, request, "公司销量", "公司", "CompanyName"));
    }

    /** The HTML page of the sales summed by one key, in the order first sold, and their total. */
    static String chart(OAServer server, OAServer.Request request, String title, String keyTitle, String key) throws Exception {
        request.user();
        Map<String, Integer> sums = new LinkedHashMap<String, Integer>();
        int total = 0;
        JSONArray sales = server.data.getJSONArray("Sales");
        for (int i = 0; i < sales.length(); i++) {
            JSONObject sale = sales.getJSONObject(i);
            sums.merge(sale.getString(key), sale.getInt("SaleCount"), Integer::sum);
            total += sale.getInt("SaleCount");
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><table>");
        html.append("<tr><th>").append(keyTitle).append("</th><th>销量</th></tr>");
        for (Map.Entry<String, Integer> sum : sums.entrySet()) {
            html.append("<tr><td>").append(sum.getKey()).append("</td><td>").append(sum.getValue()).append("</td></tr>");
        }
        return html.append("<tr><td>合计</td><td>").append(total).append("</td></tr></table></body></html>").toString();
    }
}
