/*
 * Checks that the manifest's launcher entry opens MainActivity with its grid, and prints what
 * started.
 */
package net.dalrezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherEntryStartsMainActivityWithGridAndButton() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Null when no activity in the package answers the launcher intent, hence the assertion
        // that follows.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        // The class comes from the intent's component, so the manifest decides which activity is
        // built.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        Button button = (Button) activity.findViewById(R.id.start_capture);
        assertEquals(MainActivity.class, activity.getClass());
        assertNotNull(grid);
        // Printed only for the log; the button is read here but not asserted.
        System.out.println("Started " + launch.getComponent().flattenToShortString() + ": grid of "
                + grid.getCount() + " screenshots, button \"" + button.getText() + "\"");
    }
}
