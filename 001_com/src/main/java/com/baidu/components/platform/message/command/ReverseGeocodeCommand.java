/*
 * Turns a lat/lon pair into an address for a page: handle reads the integer coordinates from the
 * request's data, builds a callback that forwards replies through MessageBridge, and createResult
 * passes the point and the callback to PlatformMessageHandler.execute. getAddressJson shows how a
 * RouteSegment result maps to JSON holding the address and the city code.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.api.ComponentCallback;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.EngineApi.ErrorCode;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.platform.comapi.geo.Point;
import com.baidu.platform.comapi.parser.RouteSegment;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeCommand extends CommandBase {

    private int lat;

    private int lon;

    private Point location;

    private ComponentCallback callback;

    @Override
    public CommandResult createResult() {
        PlatformMessageHandler.getInstance().execute(location, callback);
        return super.createResult();
    }

    public ReverseGeocodeCommand(int lon, int lat, ComponentCallback callback) {
        this.lat = lat;
        this.lon = lon;
        // Point takes lon as x and lat as y, the same order handle uses.
        this.location = new Point(lon, lat);
        this.callback = callback;
    }

    ReverseGeocodeCommand() {
        
    }

    @Override
    public void handle(final CommandRequest commandCreater) {
        try {
            JSONObject jsonObjectItem = new JSONObject(commandCreater.message)
                    .getJSONObject("data");
            // Both values must be present and convertible to int. If lat parses but lon fails, lat
            // is updated while location keeps its earlier point, which is null after the
            // no-argument constructor, and execute still runs.
            lat = jsonObjectItem.getInt("lat");
            lon = jsonObjectItem.getInt("lon");
            location = new Point(lon, lat);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        callback = new ComponentCallback() {

            // Only onMessage replies; errors and close send nothing to the page.
            @Override
            public void onMessageWithCallback(String message, ErrorCode errorCode) {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onMessage(String message) {
                String resultJson = buildResponse(commandCreater.message, message);
                MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                        commandCreater.messageWhat);

            }
        };
        createResult();
    }

    public String getAddressJson(CommandResult result) {
        // The output is {"address": name, "cityCode": routeInfo.cityCode}.
        RouteSegment addrResult = (RouteSegment) result.getObject();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("address", addrResult.name);
            jsonObj.put("cityCode", addrResult.routeInfo.cityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
