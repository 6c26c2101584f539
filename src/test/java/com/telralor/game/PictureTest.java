package com.telralor.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.telralor.game.esports.R;
import com.telralor.game.ui.login.LoginActivity;
import com.telralor.game.ui.main.snapshot.SnapshotFragment;

import org.junit.Test;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 47: take a picture with the camera from the picture picker; the form that asked for it shows it. */
public class PictureTest extends AccountSteps {

    @Test
    public void takeAPictureWithTheCamera() throws Exception {
        RegisterTest.photosOnDevice();
        LoginActivity login = openLogin(startToMain());
        click(login.findViewById(R.id.login_register));
        Activity register = next(login);

        click(register.findViewById(R.id.iv_headIconUp));
        Intent[] started = new Intent[1];
        final Activity picker = nextFor(register, started);
        final GridView grid = (GridView) picker.findViewById(R.id.id_gridView);
        waitUntil("the pictures", () -> grid.getChildCount() > 0);
        // the first cell is the camera
        click(grid.getChildAt(0).findViewById(R.id.id_item_image));
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera writes its picture to the file behind the output uri it was given, and answers OK
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telralor.game.esports.fileprovider", output.getAuthority());
        OutputStream out = new FileOutputStream(SnapshotFragment.getTempFile());
        Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        idle();

        assertTrue(picker.isFinishing());
        String picked = shadowOf(picker).getResultIntent().getStringExtra("SelectPicKey");
        assertTrue(picked, picked.startsWith("file://") && picked.contains("/snap/telralor/") && picked.endsWith(".jpeg"));
        returnResult(picker, register, started[0]);

        final ImageView head = (ImageView) register.findViewById(R.id.iv_headIconUp);
        waitUntil("the picture on the form", () -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 24;
        });
    }
}
