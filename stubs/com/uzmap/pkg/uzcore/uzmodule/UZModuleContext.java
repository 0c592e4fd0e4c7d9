// Stand-in for the hybrid-app engine's call context: keeps what the module hands the script's callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    public JSONObject ret;
    public JSONObject err;

    public void success(JSONObject ret, boolean delete) {
        this.ret = ret;
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        this.ret = ret;
        this.err = err;
    }
}
