/*
 * Drives the register screen's portrait pick through the crop screen. A 400×300 PNG is returned as
 * the gallery result, and the crop intent the register screen then starts must resolve to
 * CropImageActivity. Saving there must leave a 240×240 image at the register screen's avatar path.
 * A second crop screen on the same intent is cancelled and returns no result. Results are carried
 * back by hand with the shadow's receiveResult, because the test brings each screen up itself.
 */
package com.elvavik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.elvavik.android.activity.BaseActivityEx;
import com.elvavik.android.activity.RegisterActivity;
import com.elvavik.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The crop screen the avatar flows start through ACTION_CROP_IMAGE. */
@RunWith(AppHost.ProcessRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {

	final AppHost host = new AppHost();

	/** Register's portrait: gallery pick, the crop screen resolves, save hands back a square crop; cancel hands back nothing. */
	@Test
	public void avatarPickIsCroppedOnTheCropScreen() throws Exception {
		RegisterActivity reg = host.launch(RegisterActivity.class);
		host.tap(reg.findViewById(R.id.register_user_portrait));
		host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo));
		File photo = new File(reg.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The next started intent is the gallery pick that btn_pick_photo launched; answering it
		// with the PNG's file URI leads the register screen to start the crop.
		shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		host.pump();
		Intent crop = shadowOf(reg).getNextStartedActivity();
		// The crop is started by action rather than class, so the package manager must map it to
		// CropImageActivity.
		assertEquals(CropImageActivity.class.getName(), reg.getPackageManager().resolveActivity(crop, 0).activityInfo.name);

		CropImageActivity screen = host.launch(CropImageActivity.class, new Intent(crop));
		host.tap(screen.findViewById(R.id.save));
		// The recorded intent itself goes to receiveResult so it matches what the register screen
		// started; the crop screen only received a copy.
		shadowOf(reg).receiveResult(crop, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		host.pump();
		// The saved crop's path is read from the register screen's private field.
		String path = ReflectionHelpers.getField(reg, "mAvatarPath");
		Bitmap cropped = BitmapFactory.decodeFile(path);
		// The 400×300 pick comes back as a 240-pixel square.
		assertEquals(240, cropped.getWidth());
		assertEquals(240, cropped.getHeight());

		CropImageActivity again = host.launch(CropImageActivity.class, crop);
		host.tap(again.findViewById(R.id.cancle));
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
