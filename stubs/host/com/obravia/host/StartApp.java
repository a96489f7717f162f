// Host stand-in: starts the app under Robolectric as a device's launcher would, prints the texts of the screen it shows and shoots it.
package com.obravia.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obravia.stubs.StubServers;
import com.obravia.vodafonekiosk.GCMIntentService;
import com.obravia.vodafonekiosk.InstructionsActivity;
import com.obravia.vodafonekiosk.MainActivity;
import com.obravia.vodafonekiosk.views.CoverControl;
import com.obravia.vodafonekiosk.views.CoverHorizontal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;

/** A phone: 360 x 640 dp at xxhdpi. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity screen = Robolectric.buildActivity(InstructionsActivity.class, launch).setup().get();
		deliverServices(screen);
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next == null) {
			show("instructions", screen);
			firstButton(screen.getWindow().getDecorView()).performClick();
			next = shadowOf(screen).getNextStartedActivity();
		}
		// Under Robolectric, startActivity only records the intent, so the host builds
		// MainActivity from that intent itself. A device would start whichever activity the intent
		// names, so a news intent aimed at NewsActivity still comes up as MainActivity here.
		final MainActivity kiosk = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int i = 0; i < 200 && !loaded(kiosk); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		show("kiosk", kiosk);
	}

	/** The host runs the services that the app starts (the push stand-in's registration). */
	private static void deliverServices(Activity activity) throws InterruptedException {
		Intent service;
		while ((service = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
			// Every service intent the app started is run as GCMIntentService, whatever class it
			// names, unlike Android, which starts the service the intent names; startCommand gets
			// no flags and start id 1.
			Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean loaded(MainActivity kiosk) {
		View progress = kiosk.findViewById(com.obravia.vodafonekiosk.R.id.general_progressbar);
		ListView list = (ListView) kiosk.findViewById(com.obravia.vodafonekiosk.R.id.publications_list);
		boolean waiting = progress != null && progress.getVisibility() == View.VISIBLE;
		return !waiting && (list == null || list.getAdapter() == null || list.getChildCount() > 0)
				&& !spinning(kiosk.getWindow().getDecorView());
	}

	/** A cover still loading shows its progress bar. */
	private static boolean spinning(View view) {
		if (view instanceof ProgressBar && view.isShown())
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (spinning(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}

	private static void show(String name, Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ") ===");
		printTexts(root);
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file);
		}
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof CoverControl && ((CoverControl) view).getPublication() != null)
			System.out.println("  [capa] " + ((CoverControl) view).getPublication().getName());
		if (view instanceof CoverHorizontal && ((CoverHorizontal) view).getPublication() != null)
			System.out.println("  [capa] " + ((CoverHorizontal) view).getPublication().getName());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	private static Button firstButton(View view) {
		if (view instanceof Button && view.isShown())
			return (Button) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = firstButton(((ViewGroup) view).getChildAt(i));
				if (button != null)
					return button;
			}
		return null;
	}
}
