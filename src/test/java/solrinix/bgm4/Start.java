/*
 * Resolves the manifest's launcher activity through the PackageManager and builds it. It then lets
 * 600 ms pass on the main looper and builds whatever activity the splash started. The name of that
 * activity is printed, plus a note when the splash is finishing.
 */
package solrinix.bgm4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 앱의 시작: Robolectric이 host로서 launcher처럼 manifest의 MAIN/LAUNCHER activity를 띄우고,
 * splash의 600 ms를 보낸 뒤 splash가 부탁한 activity를 띄워 화면에 있는 activity를 알린다.
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		// The first match is taken; a manifest with no launcher activity makes get(0) throw.
		ActivityInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo;
		launcher.setClassName(info.packageName, info.name);
		// info.name is the fully qualified class name, so Class.forName can load it.
		Activity splash = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher).setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// next is null if the splash started nothing, and this line then throws.
		Activity onScreen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("on screen: " + onScreen.getClass().getName() + (splash.isFinishing() ? " (splash finished)" : ""));
	}
}
