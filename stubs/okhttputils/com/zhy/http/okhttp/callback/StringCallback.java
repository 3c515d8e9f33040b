// Stand-in for com.zhy:okhttputils' callback that gets the answer as text: only the members
// MyFish calls.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    /**
     * Unlike okhttputils, there are no onBefore, onAfter or inProgress hooks.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String json, int id);
}
