/*
 * Records one analytics event on the SDK's server (POST "event"), reporting the answer to the
 * view it was made with.
 */
package com.zaldenia.sdk;

import com.zaldenia.sdk.common.http.HttpConfig;
import com.zaldenia.sdk.common.mvp.view.IView;

import java.util.HashMap;
import java.util.Map;

public class GameEventLogic {
    private final IView view;

    public GameEventLogic(IView view) {
        this.view = view;
    }

    /**
     * The event's parameters travel as one JSON text under "content", beside the role fields.
     */
    public void record(String event, Map<String, Object> map, String serverId, String serverName,
            String roleName, String roleLevel, String roleId) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", event);
        params.put("content", HttpConfig.HttpConfig.getGson().toJson(map));
        params.put("server_id", serverId);
        params.put("server_name", serverName);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("role_id", roleId);
        HttpConfig.HttpConfig.post("event", params, view, "event");
    }
}
