/*
 * Answers getCurrentInfo. handle reads searchParam, comId and cacheKey from the request data, and
 * when searchParam is "1", createResult loads the stored search parameters and result for that
 * component and cache key from PlatformMessageHandler, hiding pano markers when street view is
 * disabled. The reply combines the parameters, their PageIndex as pageNum, and the result.
 * injectComIdAndCacheKey adds comId and cacheKey to a getCurrentInfo message's data.
 */
package com.baidu.components.platform.message.command;

import android.text.TextUtils;

import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;
import com.baidu.components.street.helper.SchemeRouter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentInfoCommand extends CommandBase {

	/**
	 * Holds the searchParam flag from the request; only "1" triggers a reply.
	 */
	private String searchFlag;
	private String searchParams;
    private String searchResult;
    /**
     * Empty until handle reads them; createResult uses both as lookup keys.
     */
    private String comId = "";
    private String cacheKey = "";
    
	/**
	 * Sets searchParams and searchResult as side effects and returns a FailureResult; handle reads
	 * those fields afterwards.
	 */
	@Override
	public CommandResult createResult() {
		searchParams = PlatformMessageHandler.getInstance().getSearchParam(comId, cacheKey);
		
		if (!SchemeRouter.getInstance().isStreetEnabled()) {
		    // Both the unquoted and the quoted form are rewritten, so pano:1 and pano:"1" each
		    // become pano:0 in the parameter text.
		    searchParams = searchParams.replace("pano:1", "pano:0");
		    searchParams = searchParams.replace("pano:\"1\"", "pano:0");
        }
		
		searchResult = PlatformMessageHandler.getInstance().getSearchResult(comId, cacheKey);

        searchResult = filterPano(searchResult);
        
		return super.createResult();
	}


	public void onCommandResult(String s,
			final CommandRequest commandCreater) {
		
	}


    /**
     * Returns "{}" for empty input or JSON that fails to parse; otherwise it returns the same
     * object re-serialised, with every poi's pano set to "0" when street view is off. For example,
     * {"pois":[{"pano":"1"}]} becomes {"pois":[{"pano":"0"}]}.
     */
    private String filterPano(String searchResult2) {
        String result = "{}";
        if (!TextUtils.isEmpty(searchResult2)) {
            try {
                JSONObject job = new JSONObject(searchResult2);
                if (job.has("pois")) {
                    JSONArray jsonArray = job.getJSONArray("pois");
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        if (!SchemeRouter.getInstance().isStreetEnabled()) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            if (item != null && item.has("pano")) {
                                item.put("pano", "0");
                            }
                        }
                    }
                }
                result = job.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return result;
    }


    /**
     * 为getCurrentInfo消息注入comId和cacheKey
     */
    public static String injectComIdAndCacheKey(String message, String id, String cacheKey) {
        String response = message;
        try {
            JSONObject data = new JSONObject(message);
            String handlerName = data.optString("handlerName");
            if(handlerName.equals("getCurrentInfo")){
                if(!TextUtils.isEmpty(cacheKey)){
                    JSONObject data2 = data.getJSONObject("data");
                    data2.put("comId", id);
                    data2.put("cacheKey", cacheKey);
                    response = data.toString();
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }


    @Override
    public void handle(final CommandRequest commandCreater) {
		try {
			JSONObject json = new JSONObject(commandCreater.message);
			JSONObject data = json.getJSONObject("data");
			searchFlag = data.optString("searchParam");
			comId = data.optString("comId");
			cacheKey = data.optString("cacheKey");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//第一个参数标识是否需要searchParam
		
		if("1".equals(searchFlag)){
			createResult();
			try {
				JSONObject combine = new JSONObject();
				// If searchParams does not parse as a JSON object, the exception is printed and no
				// reply is sent; searchResult always parses, because filterPano yields at least
				// "{}".
				JSONObject json2 = new JSONObject(searchParams);
				combine.put("searchParam", json2);
				combine.put("pageNum", json2.optString("PageIndex"));
				combine.put("searchResult", new JSONObject(searchResult));
				String data = combine.toString();
				String response = buildResponse(commandCreater.message,data);
				MessageBridge.getInstance().sendResult(response,commandCreater.handler, commandCreater.messageWhat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String formatResult(CommandResult result) {
		return result.getString();
	}

}
