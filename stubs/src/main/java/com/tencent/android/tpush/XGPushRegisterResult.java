// Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushRegisterResult (SDK not served):
// the result of registering the device for pushes. The app only names the type in its receiver's callbacks.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
