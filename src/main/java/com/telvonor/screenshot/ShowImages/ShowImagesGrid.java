/*
 * Lists every file in the folder of the first image that DrawerUtils finds and hands their
 * absolute paths to DataAdapter, which fills the grid and reports taps back through onItemClick
 * and onItemLongClick. The adapter holds the selection state; this activity only decides whether a
 * tap toggles it or opens the file through DrawerUtils.SingleMediaScanner.
 */
package com.telvonor.screenshot.ShowImages;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telvonor.screenshot.MainActivity;
import com.telvonor.screenshot.R;
import com.telvonor.screenshot.ShowImages.Utils.DataAdapter;
import com.telvonor.screenshot.ShowImages.Utils.DrawerUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the screenshots folder as a grid. A long press selects an item; a tap toggles it while
 * anything is selected, and otherwise opens the picture.
 */
public class ShowImagesGrid extends AppCompatActivity implements DataAdapter.ItemClickListener {

    /**
     * Static, so it outlives this activity; it is assigned only when an image is found, and
     * otherwise keeps whatever an earlier grid stored.
     */
    public static String firstImageFileNameForSettingsUtils;

    ArrayList<String> fileNames = new ArrayList<>();
    DataAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_images_grid);
        MainActivity.setUpToolbarAndDrawer(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        File firstImage = DrawerUtils.getFirstImageFileName(this);
        // With no first image the list stays empty and the adapter gets zero items; listFiles
        // order is whatever the file system returns, so position 0 need not be that image.
        if (firstImage != null) {
            firstImageFileNameForSettingsUtils = firstImage.getName();
            for (File file : firstImage.getParentFile().listFiles()) {
                fileNames.add(file.getAbsolutePath());
            }
        }
        dataAdapter = new DataAdapter(this, fileNames);
        dataAdapter.setClickListener(this);
        RecyclerView grid = findViewById(R.id.grid);
        grid.setAdapter(dataAdapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (dataAdapter.hasSelection()) {
            dataAdapter.toggleSelection(position);
        } else {
            // The constructor alone starts the work, and the object is not kept.
            new DrawerUtils.SingleMediaScanner(this, new File(fileNames.get(position)));
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        dataAdapter.toggleSelection(position);
        return true;
    }
}
