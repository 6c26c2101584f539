/*
 * Covers registering a worker through the register form, with its photo fields filled from a fake
 * media store. It also covers resetting a forgotten login password by verification code, and a
 * wrong code being refused. DevicePictures answers media store queries from a static list of files
 * that photosOnDevice fills; photosOnDevice is static and package-visible, and other test classes
 * call it too. After each flow the tests check the server's user record. Where the screen returns
 * to login, they also check that the account logs in with its new credentials.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.telralor.game.chongnengbase.ui.EditDelCtrl;
import com.telralor.game.esports.R;
import com.telralor.game.server.Accounts;
import com.telralor.game.server.User;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register a worker account with photos; reset a forgotten login password. */
public class RegisterTest extends AccountSteps {

    /** The device's media store: the pictures on its storage. */
    public static class DevicePictures extends ContentProvider {
        /**
         * Static, so all provider instances share it. photosOnDevice clears and refills it, so its
         * content is whatever the last call left.
         */
        static final List<File> files = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            // Nothing to set up, because rows are built fresh on each query.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query returns one row per listed file, in list order, whatever uri,
            // projection, selection or sort order it asks for. Each row holds the path, the
            // modification time in seconds as DATE_ADDED (1500000060000 ms / 1000 = 1500000060),
            // and a fixed JPEG mime type.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.MIME_TYPE});
            for (File f : files) {
                c.addRow(new Object[]{f.getAbsolutePath(), f.lastModified() / 1000, "image/jpeg"});
            }
            return c;
        }

        /**
         * The provider is read-only: the remaining operations report no type, no new uri and zero
         * rows changed.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Three photos on the device's storage, taken a minute apart (the picker lists the newest first). */
    static void photosOnDevice() throws Exception {
        // Storage is marked mounted before the files are written, so the external storage
        // directory counts as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        // Clearing first keeps repeated calls from listing the same photos twice.
        DevicePictures.files.clear();
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, "photo" + i + ".jpg");
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Times start at 1500000000000 ms and step by 60000 ms, so photo2 is the newest at
            // 1500000120000. The register test expects photo2, photo1 and photo0 for its three
            // photo fields, matching newest-first order.
            f.setLastModified(1500000000000L + i * 60000L);
            DevicePictures.files.add(f);
        }
        // Registers DevicePictures under the media store authority, so the app's media queries
        // reach it.
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
    }

    private static String input(Activity a, int id) {
        // Fields on these screens are EditDelCtrl views, so their text is read through the
        // control's getText.
        return ((EditDelCtrl) a.findViewById(id)).getText().toString();
    }

    @Test
    public void registerWorkerWithPhotos() throws Exception {
        photosOnDevice();
        LoginActivity login = openLogin(startToMain());
        click(login.findViewById(R.id.login_register));
        Intent[] started = new Intent[1];
        final Activity register = nextFor(login, started);
        assertTrue(register instanceof RegisterActivity);

        registerWorker(register, PHONE);

        waitUntil("the registration", register::isFinishing);
        waitToast("注册成功, 请等待审核");
        User u = user(PHONE);
        // applyState is 0 right after registering, alongside the toast about waiting for review.
        assertEquals(0, u.applyState);
        assertEquals("小明", u.nickname);
        assertEquals("王小明", u.profile.get("real_name"));
        // Unlike the edit in PersonalInfoTest, the ID card number here is compared as stored, with
        // no decryption.
        assertEquals("110101199003074512", u.profile.get("idcard"));
        assertTrue(u.profile.get("seller_url_logo").endsWith("photo2.jpg"));
        assertTrue(u.profile.get("idcard_url_picture").endsWith("photo1.jpg"));
        assertTrue(u.profile.get("idcard_url_picture_fm").endsWith("photo0.jpg"));

        // back on the login screen with the new phone number; the new account logs in
        returnResult(register, login, started[0]);
        assertEquals(PHONE, input(login, R.id.login_phone));
        type(login, R.id.login_password, PASSWORD);
        click(login.findViewById(R.id.login_btn));
        waitUntil("the login", login::isFinishing);
        assertTrue(GameApp.getLoginManager(login).isLoggedIn());
    }

    @Test
    public void resetForgottenPassword() {
        registerOnServer(PHONE, PASSWORD);
        LoginActivity login = openLogin(startToMain());
        type(login, R.id.login_phone, PHONE);
        click(login.findViewById(R.id.login_forget_password));
        Intent[] started = new Intent[1];
        final Activity reset = nextFor(login, started);
        // The phone typed on the login screen must already be in the reset form.
        assertEquals(PHONE, input(reset, R.id.register_phone_number));

        click(reset.findViewById(R.id.get_verification_code_btn));
        // Waits until the server holds a code for this phone with the second argument "2", then
        // reads it with the same arguments.
        waitVcode(PHONE, "2");
        type(reset, R.id.register_vcode, vcode(PHONE, "2"));
        type(reset, R.id.register_password, "newpass1");
        click(reset.findViewById(R.id.register_btn_done));
        waitUntil("the reset", reset::isFinishing);
        // The new password reaches the server only as its MD5 sign.
        assertEquals(Accounts.md5("newpass1"), user(PHONE).passwordSign);

        returnResult(reset, login, started[0]);
        type(login, R.id.login_password, "newpass1");
        click(login.findViewById(R.id.login_btn));
        waitUntil("the login", login::isFinishing);
        assertTrue(GameApp.getLoginManager(login).isLoggedIn());
    }

    @Test
    public void wrongVerificationCodeIsRefused() {
        registerOnServer(PHONE, PASSWORD);
        LoginActivity login = openLogin(startToMain());
        type(login, R.id.login_phone, PHONE);
        click(login.findViewById(R.id.login_forget_password));
        final Activity reset = next(login);

        click(reset.findViewById(R.id.get_verification_code_btn));
        waitVcode(PHONE, "2");
        // Chooses a code that is sure to differ from the real one: if the server's code happens to
        // be 123456, 654321 is used instead.
        String wrong = vcode(PHONE, "2").equals("123456") ? "654321" : "123456";
        type(reset, R.id.register_vcode, wrong);
        type(reset, R.id.register_password, "newpass1");
        click(reset.findViewById(R.id.register_btn_done));

        waitToast("验证码错误");
        assertFalse(reset.isFinishing());
        // The stored sign is still the MD5 of the original password, so the refused request
        // changed nothing.
        assertEquals(Accounts.md5(PASSWORD), user(PHONE).passwordSign);
    }
}
