/*
 * Tests two things under Robolectric against the replacement server: the avatar picture picker
 * opened from the registration form, and the full-screen viewer for an order's progress pictures.
 * The camera test plays the camera itself: it writes a JPEG into the file the app expects and
 * answers RESULT_OK, then passes the picker's result back to the register screen. The storage test
 * removes external storage before the app starts. The viewer test uploads two progress pictures as
 * the worker over plain HTTP through upload, then opens them in the app as the buyer. Bitmap
 * widths tell the pictures apart: 24 for the first, 32 for the second.
 */
package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.game.esports.R;
import com.telralor.game.server.Orders;
import com.telralor.game.server.ReplacementServer;
import com.telralor.game.server.User;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.mypaodan.ObligationCentreFragment;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Take a picture with the camera from the picture picker (the form that asked for it shows it); the picker
 * without external storage; view a picture full screen.
 */
public class PictureTest extends MessageSteps {

    @Test
    public void takeAPictureWithTheCamera() throws Exception {
        RegisterTest.photosOnDevice();
        LoginActivity login = openLogin(startToMain());
        click(login.findViewById(R.id.login_register));
        Activity register = next(login);

        click(register.findViewById(R.id.iv_headIconUp));
        // A one-element array lets nextFor hand back the intent that opened the picker, because
        // returnResult later needs that same intent to route the picker's answer to the register
        // screen.
        Intent[] started = new Intent[1];
        final Activity picker = nextFor(register, started);
        final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        // The grid fills asynchronously, so clicking earlier would find no cell 0 to click.
        waitUntil("the pictures", () -> grid.getChildCount() > 0);
        // the first cell is the camera
        click(grid.getChildAt(0).findViewById(R.id.id_item_image));
        // This takes the intent the picker started, and the same object is passed to receiveResult
        // below so that Robolectric matches the result to the picker's pending request.
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera writes its picture to the file behind the output uri it was given, and answers OK
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must be given a content uri from the app's file provider authority, not a
        // bare file uri.
        assertEquals("com.telralor.game.esports.fileprovider", output.getAuthority());
        OutputStream out = new FileOutputStream(SnapshotFragment.getTempFile());
        // A 24 by 16 JPEG, so that its width later identifies this picture on the form rather than
        // any default image.
        Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result data is null, so the picker has to read the picture from the file it named,
        // not from the returned intent.
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        assertTrue(picker.isFinishing());
        String picked = shadowOf(picker).getResultIntent().getStringExtra("SelectPicKey");
        // The path itself is the assertion message, so a failure shows what the picker returned.
        assertTrue(picked, picked.startsWith("file://") && picked.contains("/snap/telralor/") && picked.endsWith(".jpeg"));
        returnResult(picker, register, started[0]);

        final ImageView head = (ImageView) register.findViewById(R.id.iv_headIconUp);
        // The form decodes the picture asynchronously; width 24 proves that it shows the camera's
        // bitmap.
        waitUntil("the picture on the form", () -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 24;
        });
    }

    @Test
    public void withoutExternalStorageTheFolderBarOfThePickerDoesNothing() throws Exception {
        // Set before the app starts, so the picker sees no external storage from its first check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LoginActivity login = openLogin(startToMain());
        click(login.findViewById(R.id.login_register));
        Activity register = next(login);
        click(register.findViewById(R.id.iv_headIconUp));
        Activity picker = next(register);
        waitToast("暂无外部存储!");

        click(picker.findViewById(R.id.id_bottom_bar));
        // Clicking the folder bar must not close the picker.
        assertFalse(picker.isFinishing());
    }

    /** Posts a picture file and fields as multipart/form-data (as the worker's app uploads), as the given user. */
    private static void upload(User as, String path, byte[] picture, String... fields) throws Exception {
        // A multipart boundary must not occur inside any part, including the JPEG bytes; a short
        // fixed one is enough for these tiny pictures.
        String boundary = "----picture";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Flat name/value pairs: accid and sid come first so the server can tell which user is
        // calling, then the caller's fields. The fields must come in pairs, because an odd count
        // makes all[i + 1] run past the end. For example, orderno, X, dd_state, Y gives 8 entries
        // and 4 text parts.
        String[] all = new String[fields.length + 4];
        all[0] = "accid";
        all[1] = as.accid;
        all[2] = "sid";
        all[3] = as.sid;
        System.arraycopy(fields, 0, all, 4, fields.length);
        for (int i = 0; i < all.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + all[i] + "\"\r\n\r\n"
                    + all[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // update_dd_state stores every uploaded file whatever its part name, so the name userfile
        // only has to be a valid part.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"p.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
        body.write(picture);
        // The closing boundary ends with "--" to mark the end of the body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.URL + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        c.getOutputStream().close();
        // A refused upload fails here, not later as a missing picture in the app.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void viewTheWorkersProgressPictureFullScreen() throws Exception {
        loggedInBuyer(500);
        User worker = worker("13900000002");
        Orders.Order order = takenOrder(worker);
        String[] states = {"已打到黄金I", "已打到铂金IV"};
        for (int i = 0; i < states.length; i++) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Widths 24 and 32 (24 + i * 8), so the picture shown full screen can be matched to
            // the second state.
            Bitmap.createBitmap(24 + i * 8, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            upload(worker, "/state/update_dd_state", jpeg.toByteArray(), "orderno", order.orderNo, "dd_state", states[i]);
        }

        // my orders → the order being played → its progress → the second row's picture
        Activity myOrders = myPostedOrders(ObligationCentreFragment.TAB_DELIVER);
        click(rowOf(myOrders, order.title));
        final Activity detail = next(myOrders);
        // The scroll view becomes visible only when the detail has loaded, so clicking earlier
        // could hit an empty screen.
        waitUntil("the order detail", () -> detail.findViewById(R.id.sc_allView).getVisibility() == View.VISIBLE);
        click(detail.findViewById(R.id.ll_lookSchedule));
        View progress = rowOf(detail, "已打到铂金IV");
        click(progress.findViewById(R.id.ivAcceptTitle));

        // The viewer is looked up in the detail's window. Width 32 proves that it opened on the
        // clicked second picture, not the first.
        waitUntil("the picture full screen", () -> {
            View image = shown(detail.getWindow().getDecorView(), R.id.image);
            Drawable d = image == null ? null : ((ImageView) image).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32;
        });
        // "2/2" shows the viewer was placed at the clicked row's position among both progress
        // pictures.
        assertEquals("2/2", shownText(detail, R.id.indicator));
    }
}
