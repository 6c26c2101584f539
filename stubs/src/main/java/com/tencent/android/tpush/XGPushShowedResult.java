// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushShowedResult (SDK not served):
// the result of showing a push notification. The app only names the type in its receiver's callbacks.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
