/*
 * Gathers static helpers used across the app: version comparison, password hashing, text for
 * durations and units, and phone checks with dial and SMS intents. It also sizes a ListView to its
 * rows and opens the in-app web page or the payment screen. Each helper works on its arguments
 * alone, and none keeps state between calls.
 */
package com.telralor.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telralor.game.CommonFragmentActivity;
import com.telralor.game.chongnengbase.Md5Utils;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.master.pay.PayConstants;
import com.telralor.game.ui.component.webview.CNWebView;
import com.telralor.game.ui.component.webview.WebViewBase;
import com.telralor.game.ui.pay.PayGoodsActivity;

// 应用通用工具
public class AppUtils {
    private static final String TAG = "AppUtils";

    // 提交订单/进度时的 json 数据版本 (jsonver)
    public static final int pageSize = 1;

    // 调试日志
    public static void printf(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    // 比较点分版本号, a < b 返回负数, 相等返回0, a > b 返回正数
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing parts count as 0, so "1.0" equals "1". Parts compare as numbers, so "1.2"
        // against "1.10" gives -1 at the second part, since 2 < 10.
        int count = Math.max(pa.length, pb.length);
        for (int i = 0; i < count; i++) {
            int va = i < pa.length ? NumberUtils.parseInt(pa[i]) : 0;
            int vb = i < pb.length ? NumberUtils.parseInt(pb[i]) : 0;
            if (va != vb) {
                // The result is always -1, 0 or 1, not the difference of the parts.
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    // 登录/支付密码的签名 (单向)
    public static String sign(String password) {
        return Md5Utils.md5String(password);
    }

    // 时长(小时) -> 文本, 整天显示为天
    public static String formatDuration(int hours) {
        // Only whole multiples of 24 become days: 48 gives 2天, 36 stays 36小时, and 0 fails the >=
        // 24 test and gives 0小时.
        if (hours >= 24 && hours % 24 == 0) {
            return hours / 24 + "天";
        }
        return hours + "小时";
    }

    // 数值带单位, 如 "10/2小时"
    public static String formatWithUnit(int value, String unit, String unitQty) {
        if (unit == null || unit.length() == 0) {
            return String.valueOf(value);
        }
        // A quantity of 1 is left out: (10, 小时, "1") gives 10/小时, (10, 小时, "2") gives 10/2小时, and
        // an empty unit gives just 10.
        if (unitQty == null || unitQty.length() == 0 || unitQty.equals("1")) {
            return value + "/" + unit;
        }
        return value + "/" + unitQty + unit;
    }

    // 11位手机号
    public static boolean isPhoneNumber(String phone) {
        // Requires exactly 11 digits beginning with 1; spaces, a plus prefix or null fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static void dialPhone(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // NEW_TASK lets the intent start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendSms(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ListView 嵌在 ScrollView 中时按全部行的高度设置自身高度
    public static void setListViewHeightBasedOnChildren(ListView listView, ListAdapter adapter) {
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified specs, so each freshly built row reports its
            // natural height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. Example: three rows of 40 with divider
        // 2 give 120 + 4 = 124.
        params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 在应用内的网页界面打开url
     */
    public static void openWebViewFromActivity(Activity activity, String url, String title) {
        openWebViewFromActivity(activity, null, url, title);
    }

    public static void openWebViewFromActivity(Activity activity, Fragment from, String url, String title) {
        Intent intent = CommonFragmentActivity.createIntent(activity, CNWebView.class.getName());
        intent.putExtra(WebViewBase.URL_KEY, url);
        intent.putExtra(WebViewBase.TITLE_KEY, title);
        if (from != null) {
            from.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 打开支付界面; forResult时支付成功以请求码260, RESULT_OK返回给from (为空时给activity)
     */
    public static void openPayGoods(Activity activity, Fragment from, PayConstants order, NamePairsList params, boolean forResult) {
        Intent intent = new Intent(activity, PayGoodsActivity.class);
        intent.putExtra(PayGoodsActivity.PAY_INFO_EXTRA, order);
        // The cast selects the Parcelable overload of putExtra for the params list.
        intent.putExtra(PayGoodsActivity.PAY_PARAMS_EXTRA, (Parcelable) params);
        if (!forResult) {
            activity.startActivity(intent);
        } else if (from != null) {
            // Starting from the fragment delivers the 260 result to that fragment's
            // onActivityResult instead of the activity's.
            from.startActivityForResult(intent, 260);
        } else {
            activity.startActivityForResult(intent, 260);
        }
    }
}
