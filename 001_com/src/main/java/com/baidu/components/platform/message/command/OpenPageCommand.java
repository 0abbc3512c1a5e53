/*
 * Handles page-open requests: handle echoes the request's data object back as the response.
 * OpenPageTarget parses such an object into an open type, title, path and params, and stores the
 * params with PlatformMessageHandler.saveData keyed by component id and path.
 */
package com.baidu.components.platform.message.command;

import com.baidu.components.platform.manager.util.StringHelper;
import com.baidu.components.platform.message.MessageBridge;
import com.baidu.components.platform.message.api.PlatformMessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageCommand extends CommandBase {

    public enum OpenType {
        newWebView, thisWebView, nativeView
    }

    public static class OpenPageTarget {
        public OpenType type;
        public String params;
        public String title;
        public String path;

        /**
         * True only when StringHelper.isHttpUrl accepts path; path is "" when the source object
         * had none.
         */
        public boolean isPathValid() {
            if (StringHelper.isHttpUrl(path)) {
                return true;
            }
            return false;
        }

        public OpenPageTarget(String comId, JSONObject jobject) {
            try {
                // getString throws when type is absent, and the catch then leaves title, path and
                // params unset. A type that matches no OpenType name leaves type null, but the
                // other fields are still read.
                String ttype = jobject.getString("type");
                if (ttype.equals(OpenType.newWebView.toString())) {
                    this.type = OpenType.newWebView;
                } else if (ttype.equals(OpenType.thisWebView.toString())) {
                    this.type = OpenType.thisWebView;
                } else if (ttype.equals(OpenType.nativeView.toString())) {
                    this.type = OpenType.nativeView;
                }
                this.title = jobject.optString("title");
                this.path = jobject.optString("path");
                JSONObject param = jobject.optJSONObject("param");
                // Params are saved only when param is a JSON object; a missing or non-object param
                // leaves params null and stores nothing.
                if (param != null) {
                    this.params = param.toString();
                    PlatformMessageHandler.getInstance().saveData(comId, this.path,
                            this.params);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public OpenPageCommand() {

    }

    @Override
    public CommandResult createResult() {
        FailureResult result = new FailureResult();
        return result;
    }

    /**
     * 分两步创建结果和响应
     */
    @Override
    public void handle(final CommandRequest commandCreater) {
        CommandResult commandResult = createResult();
        try {
            // A message without a data object only prints the exception, and the page then gets no
            // reply.
            JSONObject jsonObjectItem = new JSONObject(commandCreater.message)
                    .getJSONObject("data");
            String resultJson = buildResponse(commandCreater.message,
                    jsonObjectItem.toString());

            MessageBridge.getInstance().sendResult(resultJson, commandCreater.handler,
                    commandCreater.messageWhat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toResultString(CommandResult result) {
        return "";
    }

}
