package com.melvotor.games.xlj.yike01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zaldelio.sdk.MainActivity;
import com.zaldelio.sdk.activitys.TBLAccountActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandinServer;

/**
 * The start command: runs the app in its host, Robolectric, with the stand-in server up. It starts
 * the launcher AppActivity and
 * the demo MainActivity, opens the account screen from the demo's login button, and writes a PNG
 * of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandinServer.start();
		shoot(Robolectric.setupActivity(AppActivity.class), "game");
		MainActivity demo = Robolectric.setupActivity(MainActivity.class);
		shoot(demo, "demo");
		demo.findViewById(R.id.demo_login_btn).performClick();
		Intent login = shadowOf(demo).getNextStartedActivity();
		shoot(Robolectric.buildActivity(TBLAccountActivity.class, login).setup().get(), "account");
	}

	static void shoot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + new File(dir, name + ".png"));
	}
}
