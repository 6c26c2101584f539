// Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (SDK not served).
// The real onActivityResult hands the results of share / third-party login screens back to the share call that
// opened them. The app never starts a share or login through Umeng, so no result is ever its own: nothing to do.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
