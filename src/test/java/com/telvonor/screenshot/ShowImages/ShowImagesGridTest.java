/*
 * Fills the PrivateScreenshots folder under the public Pictures directory with copies of a bundled
 * PNG, then opens the grid from the drawer. It checks the item count and shape, which file name
 * reaches Settings, selection by long press and tap, the adapter's bulk selection calls, opening a
 * picture when nothing is selected, and the toast for an empty folder.
 */
package com.telvonor.screenshot.ShowImages;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvonor.screenshot.DeviceRunner;
import com.telvonor.screenshot.R;
import com.telvonor.screenshot.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DeviceRunner.class)
public class ShowImagesGridTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void grantStorage() {
        // Granted before every test because the folder is on external storage.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts that many images into the screenshots folder and opens View Screenshots from the drawer. */
    private ShowImagesGrid openGrid(int images) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PrivateScreenshots");
        // The folder is created even for zero images, so the empty case has an existing but empty
        // folder.
        folder.mkdirs();
        for (int i = 0; i < images; i++) {
            // Files are named shot0.png, shot1.png and so on; Files.copy throws if a target
            // already exists, so openGrid is meant to run once per test.
            Files.copy(application.getResources().openRawResource(R.drawable.tick), new File(folder, "shot" + i + ".png").toPath());
        }
        return (ShowImagesGrid) Screens.open(Screens.clickDrawerEntry(Screens.launch(), R.string.menu_view_screenshots));
    }

    private static View item(ShowImagesGrid grid, int position) {
        // The grid is laid out again on every call, because only laid-out positions have view
        // holders to click.
        return Screens.laidOut(grid.findViewById(R.id.grid)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void imagesShowAsGridItemsAndTheFirstGoesToSettings() throws Exception {
        ShowImagesGrid grid = openGrid(3);
        RecyclerView list = grid.findViewById(R.id.grid);
        assertEquals(3, list.getAdapter().getItemCount());
        View item = item(grid, 0);
        // Items are 1.4 times as tall as they are wide, truncated to an int, and the image view
        // fills the height inside the padding: an item 200 px wide would be 280 px tall.
        assertEquals((int) (item.getWidth() * 1.4f), item.getHeight());
        assertEquals(item.getHeight() - item.getPaddingTop() - item.getPaddingBottom(), item.findViewById(R.id.homemainactivity).getHeight());
        String first = new File(grid.fileNames.get(0)).getName();
        // Listing order is not fixed, so any of the three files may come first; Settings must
        // receive that same name as name_of_first_image_captured.
        assertTrue(first.matches("shot[0-2]\\.png"));
        assertEquals(first, Screens.clickDrawerEntry(grid, R.string.menu_settings).getStringExtra("name_of_first_image_captured"));
    }

    @Test
    public void longPressSelectsAndTapDeselects() throws Exception {
        ShowImagesGrid grid = openGrid(3);
        item(grid, 1).performLongClick();
        View selected = item(grid, 1);
        assertEquals(View.VISIBLE, selected.findViewById(R.id.tick).getVisibility());
        assertEquals(grid.getColor(R.color.grid_foreground_selected), ((ColorDrawable) selected.getForeground()).getColor());
        assertEquals(1, grid.dataAdapter.getCountSelected());

        item(grid, 1).performClick();
        assertEquals(View.GONE, item(grid, 1).findViewById(R.id.tick).getVisibility());
        assertNull(item(grid, 1).getForeground());
        // Item 1 was just deselected, so selectRange(0, 1, true) giving 2 shows that the range
        // includes both ends.
        grid.dataAdapter.selectRange(0, 1, true);
        assertEquals(2, grid.dataAdapter.getCountSelected());
        grid.dataAdapter.selectAll();
        assertEquals(3, grid.dataAdapter.getCountSelected());
        grid.dataAdapter.deselectAll();
        assertEquals(0, grid.dataAdapter.getCountSelected());
        // Every tap here came while something was selected, so each only toggled and no picture
        // was opened.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    /** Stands in for the host's media provider: a scanned file gets a uri that names it. */
    public static class MediaScanProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            answer.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return answer;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void tapWithNothingSelectedOpensThePicture() throws Exception {
        // Registered under the media store authority before the grid opens, so the scan that a tap
        // starts gets its answer from this provider.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        ShowImagesGrid grid = openGrid(2);
        item(grid, 1).performClick();
        Intent opened = null;
        // Polls up to 100 times, 50 ms apart, about 5 seconds in all, because the view intent
        // comes from the scan's callback rather than from the click itself.
        for (int tries = 0; tries < 100 && opened == null; tries++) {
            Thread.sleep(50);
            opened = shadowOf(grid).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(new File(grid.fileNames.get(1)).getName(), opened.getData().getLastPathSegment());
    }

    @Test
    public void emptyFolderShowsNoScreenshots() throws Exception {
        // With no images no first image is found, the adapter gets an empty list, and the
        // no_screenshots toast is shown.
        ShowImagesGrid grid = openGrid(0);
        assertEquals(0, grid.dataAdapter.getItemCount());
        assertEquals(grid.getString(R.string.no_screenshots), ShadowToast.getTextOfLatestToast());
    }
}
