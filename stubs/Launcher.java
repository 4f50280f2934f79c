// Stand-in for the device's launcher, which is not here. Under Robolectric it starts the activity
// that the manifest names as MAIN/LAUNCHER, follows any activity that one starts in its place,
// prints the texts the screen shows and saves a picture of it as target/screen.png.
// Not one of the tests (surefire does not pick up the name); run it with: mvn -q test -Dtest=Launcher

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		main.setPackage(context.getPackageName());
		// A device launcher shows each MAIN/LAUNCHER activity of a package as an icon of its own;
		// this stub starts only the first one that queryIntentActivities lists.
		Intent intent = resolve(context, main);
		if (intent == null) {
			throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = start(intent);
		// an activity that finishes at once and starts another has handed its place to that one
		while (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null || (next.getComponent() == null && (next = resolve(context, next)) == null)) {
				break;
			}
			activity = start(next);
		}

		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		printTexts(screen);
		File png = new File("target/screen.png");
		save(screen, png);
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static Intent resolve(Context context, Intent intent) {
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			return null;
		}
		Intent resolved = new Intent(intent);
		resolved.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return resolved;
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static void save(View view, File file) throws Exception {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			DisplayMetrics dm = view.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
