// Stand-in for the hybrid-app engine's web view (the engine can't be had here): it carries the Android Context.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
