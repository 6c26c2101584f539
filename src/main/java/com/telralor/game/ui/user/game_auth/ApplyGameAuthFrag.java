/*
 * Shows the form for applying to have a game account authenticated, or for viewing and cancelling
 * an authentication already granted. bindGame must run before the view is created, because
 * initViews reads mobileGame and authed to decide which field groups, picture section and buttons
 * appear. When authed is false, validateInput checks the form and submitApply sends the fields, an
 * encrypted password and the optional screenshot through FileUploader. When authed is true,
 * fillGameInfo copies the stored values into locked fields and cancelApply posts a cancel request.
 * On success, both requests close the fragment with onBackPressed.
 */
package com.telralor.game.ui.user.game_auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.ToastUtils;
import com.telralor.game.esports.R;
import com.telralor.game.net.HttpRequest;
import com.telralor.game.master.FileUploader;
import com.telralor.game.master.SortedParamMap;
import com.telralor.game.master.cache.GameConfig;
import com.telralor.game.master.callback.ServerlistListener;
import com.telralor.game.roots.FragmentRoot;
import com.telralor.game.ui.main.LoadingDialog;
import com.telralor.game.ui.main.PicturePanel;
import com.telralor.game.ui.main.SuperAutoComplete;
import com.telralor.game.ui.user.seller.AutoCompleteBinder;
import com.telralor.game.util.NumberUtils;
import com.telralor.game.util.StringCrypto;

import org.json.JSONObject;

// 申请游戏认证
public class ApplyGameAuthFrag extends FragmentRoot {


    // UI
    View rootView;
    /**
     * Holds the non-mobile region field or the mobile account-type field, picked by mobileGame in
     * initViews; fillGameInfo writes through it and initAuthHelper binds autocomplete to its id.
     */
    SuperAutoComplete regionInput; // 大区在手游中是账号类型
    /**
     * Shown only for mobile games; initViews clears its key listener and gives it a fixed
     * two-entry suggestion list.
     */
    SuperAutoComplete osInput; // 手游

    /**
     * Limited to one image in initViews, so submitApply only ever sends imageUris[0].
     */
    PicturePanel picPicker;
    /**
     * The add button's label is rewritten by the count listener whenever the number of pictures
     * changes.
     */
    Button addPicBtn;

    // UI End

    String gameName;
    /**
     * May be null; read for auth_state, the stored auth_game_* values and any previously uploaded
     * picture.
     */
    SortedParamMap gameInfo;

    /**
     * Selects mobile or non-mobile field ids everywhere a region or server field is read, shown or
     * validated.
     */
    boolean mobileGame;
    /**
     * bindGame always overwrites this; if bindGame is never called it stays true with a null
     * gameInfo, so the cancel button shows but fillGameInfo is skipped.
     */
    boolean authed = true;

    // 辅助
    private AutoCompleteBinder authHelper;

    /**
     * authed is true only when auth_state parses to 1; for example "1" gives true, while "2", a
     * missing key (default "0") or a null gameInfo give false.
     */
    public void bindGame(String gameName, SortedParamMap gameInfo) {
        this.gameName = gameName;
        this.gameInfo = gameInfo;

        // The result of GameConfig.isSpecialCategory is stored as-is and drives every
        // mobile/non-mobile branch below.
        this.mobileGame = GameConfig.isSpecialCategory(gameName);
        if(this.gameInfo != null) {

            int authState = NumberUtils.parseInt(this.gameInfo.getOrDefault("auth_state", "0"));
            if(authState == 1) {
                this.authed = true;
            } else {
                this.authed = false;
            }
        } else {
            this.authed = false;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the returned view is what FragmentRoot places on screen.
        rootView = inflater.inflate(R.layout.apply_game_auth, null);

        // A non-cancelable dialog is opened before the views are built; on the unauthed path the
        // AutoCompleteBinder callback calls hideLoading once the server list result arrives.
        showLoading();
        initViews();

        return rootView;
    }

    private void showLoading() {
        LoadingDialog dlg = new LoadingDialog(getActivity());
        dlg.setTitle("");
        dlg.show();
        // Setting it non-cancelable means the back key cannot dismiss the dialog.
        dlg.setCancelable(false);
    }

    private void initViews() {
        // 大区
        regionInput = (SuperAutoComplete)rootView.findViewById(!mobileGame ? R.id.role_game_region : R.id.mobile_role_game_region);
        // 系统
        osInput = (SuperAutoComplete)rootView.findViewById(R.id.game_os);
        String[] arrayTemp = {
                "",
                ""
        };
        osInput.clearKeyListener();
        osInput.setSuggestionArrays(arrayTemp, null);
        // The platform picker only makes sense for mobile games, so it is removed from layout
        // otherwise.
        osInput.setVisibility(mobileGame ? View.VISIBLE: View.GONE);
        // 区服
        rootView.findViewById(R.id.server_region_ll).setVisibility(!mobileGame ? View.VISIBLE: View.GONE);
        // The two server-region containers are mutually exclusive, matching the ids submitApply
        // reads.
        rootView.findViewById(R.id.mobile_server_region_ll).setVisibility(!mobileGame ? View.GONE: View.VISIBLE);
        // 密码
        rootView.findViewById(R.id.game_password_ll).setVisibility(!authed ? View.VISIBLE: View.GONE);
        // Password rows appear only for a new application; an authenticated account shows no
        // password.
        rootView.findViewById(R.id.confirm_game_password_ll).setVisibility(!authed ? View.VISIBLE: View.GONE);

        // 照片
        this.picPicker = new PicturePanel();
        this.picPicker.bind(this, rootView);
        this.picPicker.setMaxCount(1);
        this.addPicBtn = (Button)rootView.findViewById(R.id.product_addpic_btn);

        // The screenshot section appears only when needsPicUpload is true (mobile game, not yet
        // authed).
        if(this.needsPicUpload()) {
            rootView.findViewById(R.id.game_role_pic_ll).setVisibility(View.VISIBLE); // 打开角色截图

        } else {
            rootView.findViewById(R.id.game_role_pic_ll).setVisibility(View.GONE); // 关闭角色截图

            // An already authenticated game shows its stored picture read-only instead of the
            // upload section.
            if(gameInfo != null && this.authed == true) {
                // 显示之前上传的认证照片
                String gamePic = gameInfo.getOrDefault("auth_game_pic", "");
                if(gamePic.length() > 0) {
                    this.picPicker.picView.setVisibility(View.VISIBLE);
                    this.picPicker.setViewOnly(true);
                    this.picPicker.setImagesQuiet(new String[] {gamePic});
                }
            }
        }

        // Listeners are bound before fillGameInfo, and this is where the apply or cancel button is
        // chosen.
        this.bindListeners();

        // Locks the form with stored values only when there is data to show and the account is
        // authed.
        if(this.authed == true && gameInfo != null) { // 已经认证过, 填充游戏信息
            this.fillGameInfo();
        }
    }

    /**
     * Used for section visibility, validation and the upload itself, so all three stay consistent;
     * for example, a mobile game with auth_state 0 requires a picture.
     */
    private boolean needsPicUpload() { // 是否需要上传照片
        return this.mobileGame == true && this.authed == false;
    }

    /**
     * Each stored auth_game_* value is copied into its field and the field is disabled; a missing
     * key leaves the field empty.
     */
    private void fillGameInfo() {

        TextView uiTemp = rootView.findViewById(R.id.game_account);
        String value = this.gameInfo.getOrDefault("auth_game_account", "");
        uiTemp.setText(value);
        uiTemp.setEnabled(false);

        // regionInput is assigned to a TextView variable, so the same text/enable steps apply to
        // it.
        uiTemp = regionInput;
        value = this.gameInfo.getOrDefault("auth_game_region", "");
        uiTemp.setText(value);
        uiTemp.setEnabled(false);

        value = this.gameInfo.getOrDefault("auth_game_server", "");
        // The server field is chosen by mobileGame, using the same ids submitApply reads.
        uiTemp = (EditText)rootView.findViewById(mobileGame ? R.id.mobile_role_game_server : R.id.role_game_server);
        uiTemp.setText(value);
        uiTemp.setEnabled(false);

        // 手机系统
        if(this.mobileGame) {
            // The platform value is filled only for mobile games, where osInput is visible.
            uiTemp = osInput;
            value = this.gameInfo.getOrDefault("auth_game_os", "");
            uiTemp.setText(value);
            uiTemp.setEnabled(false);

        }


        uiTemp = rootView.findViewById(R.id.game_role);
        value = this.gameInfo.getOrDefault("auth_game_role", "");
        uiTemp.setText(value);
        uiTemp.setEnabled(false);

    }

    private void bindListeners() {

        // Opens the picker; PicturePanel enforces the one-image limit set in initViews.
        this.addPicBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picPicker.openPicker();
            }
        });

        Button btnTemp = (Button)rootView.findViewById(R.id.product_delpic_btn);
        btnTemp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                picPicker.clear();
            }
        });

        // 监听照片数量的变化
        picPicker.setCountListener(new PicturePanel.PictureCountListener() {
            @Override
            public void onCountChanged(int curpicCount) {
                // Keeps the count label and the add button's text in step with the number of
                // selected pictures.
                if (curpicCount > 0) {
                    TextView txtTemp = (TextView) rootView.findViewById(R.id.product_pic_countInfo);
                    txtTemp.setText("" + curpicCount + "");
                    addPicBtn.setText("");
                } else {
                    addPicBtn.setText("");
                    TextView txtTemp = (TextView) rootView.findViewById(R.id.product_pic_countInfo);
                    txtTemp.setText("");
                }
            }
        });

        // 申请按钮, 取消按钮
        View applyBtn = rootView.findViewById(R.id.apply_btn);
        View cancelBtn = rootView.findViewById(R.id.cancel_btn);

        // Both buttons start hidden so that exactly one is shown by the branch below.
        applyBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);

        // Only a new application needs region autocomplete, so initAuthHelper runs only here.
        if(this.authed == false) { // 未认证, 显示申请
            applyBtn.setVisibility(View.VISIBLE);

            // 自动填充
            this.initAuthHelper();

        } else { // 已认证, 显示取消
            cancelBtn.setVisibility(View.VISIBLE);
        }

        // Both listeners are attached regardless of visibility; the hidden button simply cannot be
        // tapped.
        applyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitApply();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelApply();
            }
        });
    }

    /**
     * Reuses an existing binder, then registers a listener together with gameName. The isActive
     * check lets it ignore results after the fragment is no longer active. On success it binds
     * autocomplete to regionInput's id inside rootView; on failure it shows a toast.
     */
    private void initAuthHelper() {
        if(this.authHelper == null) {
            this.authHelper = new AutoCompleteBinder();
        }

        this.authHelper.setOptions(new ServerlistListener() {
            public boolean isActive() {
                return ApplyGameAuthFrag.this.isActive();
            }

            public void onResult(Object tag, boolean isSuccess) {
                // The result is acted on only when hideLoading returns true.
                if (ApplyGameAuthFrag.this.hideLoading()) {
                    if (isSuccess) {
                        // 增加智能下拉功能
                        authHelper.bindFields(rootView, regionInput.getId(), 0);
                    } else {
                        ToastUtils.showToast(getActivity(), "");
                    }
                }
            }
        }, this.gameName);
    }

    // 申请前的输入值校验
    private boolean validateInput() {

        // 游戏帐号
        TextView textTemp = (TextView)rootView.findViewById(R.id.game_account);
        // Checks run in form order and stop at the first empty field, showing a toast and
        // returning false.
        if (textTemp.getText().length() == 0) {
            ToastUtils.showToast(getActivity(), "游戏账号不能为空!");
            return false;
        }

        // Mobile games check the platform field, then the account-type and server fields from the
        // mobile group; other games check the non-mobile region and server.
        if(mobileGame == true) {
            textTemp = (TextView)rootView.findViewById(R.id.game_os);
            if(textTemp.getText().length() == 0) {
                ToastUtils.showToast(getActivity(), "游戏平台不能为空!");
                return false;
            }

            textTemp = (TextView)rootView.findViewById(R.id.mobile_role_game_region);
            if(textTemp.getText().length() == 0) {
                ToastUtils.showToast(getActivity(), "账号类型不能为空!");
                return false;
            }

            textTemp = (TextView)rootView.findViewById(R.id.mobile_role_game_server);
            if(textTemp.getText().length() == 0) {
                ToastUtils.showToast(getActivity(), "区服不能为空!");
                return false;
            }
        } else {
            textTemp = (TextView)rootView.findViewById(R.id.role_game_region);
            if(textTemp.getText().length() == 0) {
                ToastUtils.showToast(getActivity(), "游戏大区不能为空!");
                return false;
            }

            textTemp = (TextView)rootView.findViewById(R.id.role_game_server);
            if(textTemp.getText().length() == 0) {
                ToastUtils.showToast(getActivity(), "服务器不能为空!");
                return false;
            }
        }

        // 游戏角色
        textTemp = (TextView) rootView.findViewById(R.id.game_role);
        if (textTemp.getText().length() == 0) {
            ToastUtils.showToast(getActivity(), "游戏角色不能为空!");
            return false;
        }

        // 密码, 确认密码
        textTemp = (TextView) rootView.findViewById(R.id.game_password);
        String gamePwd = textTemp.getText().toString();
        // Both password fields must be non-empty and equal exactly; for example "abc" and "abc "
        // are rejected.
        if(gamePwd.length() == 0) {
            ToastUtils.showToast(getActivity(), "游戏密码不能为空!");
            return false;
        }

        textTemp = (TextView) rootView.findViewById(R.id.confirm_game_password);
        String confirmPwd = textTemp.getText().toString();
        if(confirmPwd.length() == 0) {
            ToastUtils.showToast(getActivity(), "确认密码不能为空!");
            return false;
        }

        if(confirmPwd.equals(gamePwd) == false) {
            ToastUtils.showToast(getActivity(), "两次密码输入不一致!");
            return false;
        }

        // A picture is required only when needsPicUpload is true; a null or empty imageUris fails.
        if(this.needsPicUpload() == true) {
            if(this.picPicker.imageUris == null || this.picPicker.imageUris.length == 0) {
                ToastUtils.showToast(getActivity(), "");
                return false;
            }
        }

        return true;
    }

    /**
     * Returns early if validateInput fails; otherwise it shows loading and builds a multipart
     * upload to apply_auth.
     */
    private void submitApply() {
        if(!this.validateInput()) {
            return;
        }

        this.showLoading(true, false);

        String serverUrl = HttpRequest.baseUrl + "/PlacingOrder/apply_auth";
        FileUploader uploader = new FileUploader();
        uploader.setUploadUrl(serverUrl);
        // Caps the upload at 800*1024 = 819200 bytes, as passed to FileUploader.
        uploader.setMaxSize(800*1024);
        uploader.setCheckLogin(true);

        // 图片
        if(this.needsPicUpload() == true) {
            // The flag parameter and the image are added only when a screenshot is required;
            // imageUris[0] exists because validateInput rejected an empty list.
            uploader.addParam("", "1");
            uploader.addFile(this.picPicker.imageUris[0]);
        }

        // 参数
        uploader.addParam("game", this.gameName);

        TextView uiTemp;
        uiTemp = (TextView)rootView.findViewById(R.id.game_account);
        uploader.addParam("auth_game_account", uiTemp.getText().toString());

        // The password is encrypted with StringCrypto before being added; the plain text is never
        // put in the request.
        String gamePwd = StringCrypto.encrypt(((TextView)rootView.findViewById(R.id.game_password)).getText().toString());
        uploader.addParam("auth_game_password", gamePwd);

        if(this.mobileGame == true) {
            uiTemp = (TextView) rootView.findViewById(R.id.game_os);
            uploader.addParam("auth_game_os", uiTemp.getText().toString());
        }

        uiTemp = (TextView)rootView.findViewById(R.id.game_role);
        uploader.addParam("auth_game_role", uiTemp.getText().toString());

        // Server and region are read from whichever field group matches mobileGame, mirroring
        // fillGameInfo and validateInput.
        uiTemp = (EditText)rootView.findViewById(mobileGame ? R.id.mobile_role_game_server : R.id.role_game_server);
        uploader.addParam("auth_game_server", uiTemp.getText().toString());

        uiTemp = (TextView)rootView.findViewById(mobileGame ? R.id.mobile_role_game_region : R.id.role_game_region);
        uploader.addParam("auth_game_region", uiTemp.getText().toString());

        // isActive lets the uploader skip the callback once the fragment is inactive; onResult
        // hides loading, shows the server's message and leaves the screen only on success.
        uploader.startWithCallback(new FileUploader.UploadCallback() {
            @Override
            public boolean isActive() {
                return ApplyGameAuthFrag.this.isActive();
            }

            @Override
            public void onResult(Object tag, boolean isSuccess, String resultJson) {
                ApplyGameAuthFrag.this.showLoading(false, false);

                // No parsed JSON object is passed here, so the message is taken from resultJson.
                String msg = HttpRequest.getErrorMessage(null, resultJson, "");
                ToastUtils.showToast(getActivity(), msg);
                if(isSuccess) {
                    ApplyGameAuthFrag.this.getActivity().onBackPressed();
                }
            }
        });
    }

    // 取消认证申请
    private void cancelApply() {
        // Sends only the game name to cancel_apply_auth.
        this.showLoading(true, false);

        String url = HttpRequest.baseUrl + "/PlacingOrder/cancel_apply_auth";
        HttpRequest httpRequest = new HttpRequest(url, 1);

        httpRequest.addParam("game", this.gameName);

        // isValid plays the same role as isActive in the upload callback, guarding the result
        // against an inactive fragment.
        httpRequest.executeWithCallback(new HttpRequest.HttpCallback() {
            @Override
            public void onResult(Object tag, String resultJson, JSONObject order, boolean isSuccess) {
                ApplyGameAuthFrag.this.showLoading(false, false);

                // The message comes from the parsed object or the raw result; a successful cancel
                // closes the screen.
                String msg = HttpRequest.getErrorMessage(order, resultJson, "");
                ToastUtils.showToast(getActivity(), msg);
                if(isSuccess) {
                    ApplyGameAuthFrag.this.getActivity().onBackPressed();
                }
            }

            @Override
            public boolean isValid() {
                return ApplyGameAuthFrag.this.isActive();
            }
        });

    }

    /**
     * Does nothing, so this form never reloads its data after it is created.
     */
    @Override
    public void refresh(int priority) {

    }
}
