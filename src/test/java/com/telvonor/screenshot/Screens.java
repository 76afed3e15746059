package com.telvonor.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts screens as the app does and reads and clicks their drawer. */
public class Screens {

    /** Starts the activity that the launcher intent names. */
    public static Activity launch() {
        // Goes through the launch intent, so the test opens whatever activity the manifest marks
        // as launcher.
        return open(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID));
    }

    public static Activity open(Intent intent) {
        try {
            // The intent must name a component. An implicit intent has none and fails here.
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create through resume and makes the screen visible, so the drawer is
            // built.
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of being caught by its caller.
            throw new AssertionError(e);
        }
    }

    static RecyclerView drawerList(Activity activity) {
        return laidOut(activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view));
    }

    /** Lays the list out, so that its items have views to click. */
    public static RecyclerView laidOut(RecyclerView list) {
        // 800 by 4000 pixels, exact, is tall enough that every entry is laid out and has a view
        // holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    /** The names of the drawer's entries, in order. */
    public static List<String> drawerEntries(Activity activity) {
        FastAdapter<?> adapter = (FastAdapter<?>) drawerList(activity).getAdapter();
        List<String> names = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // Skips items without a name, such as dividers, so the list holds only entries.
            if (adapter.getItem(position) instanceof Nameable) {
                names.add(((Nameable<?>) adapter.getItem(position)).getName().getText(activity));
            }
        }
        return names;
    }

    /** Clicks the drawer entry with that name and returns the intent it started, if any. */
    public static Intent clickDrawerEntry(Activity activity, int name) {
        RecyclerView list = drawerList(activity);
        // The +1 assumes one unnamed item at the top and none between the named entries before
        // this one. A name not found gives indexOf -1, and so position 0.
        int position = drawerEntries(activity).indexOf(activity.getString(name)) + 1;
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the posted click work, such as closing the drawer and starting the screen, run
        // before the check.
        shadowOf(activity.getMainLooper()).idle();
        // Null when the entry started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }
}
