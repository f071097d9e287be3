// Stand-in for LitePal, written for this project from its callers: only the members it calls.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    /**
     * Keeps the application context; the project stores nothing through LitePal.
     */
    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
