// Stand-in for the EasyPermissions library's pub.devrel.easypermissions.AppSettingsDialog (library not served).
// A dialog telling the user that permissions are missing; its positive button opens this app's page in the
// system settings (Settings.ACTION_APPLICATION_DETAILS_SETTINGS), where the user can grant them.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    private final Context context;

    private AppSettingsDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("需要权限")
                .setMessage("缺少必要的权限, 应用可能无法正常使用。请在应用设置中开启权限。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // The library opens settings for a result; this stub's startActivity gives
                        // no onActivityResult back.
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static class Builder {
        private final Context context;

        public Builder(Activity activity) {
            context = activity;
        }

        public Builder(Fragment fragment) {
            context = fragment.getActivity();
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(context);
        }
    }
}
