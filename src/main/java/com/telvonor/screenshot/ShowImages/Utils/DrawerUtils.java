/*
 * Builds the navigation drawer for any host activity and provides two helpers for screenshot
 * files. getDrawer gives each menu item its own click handler, and most of these handlers start
 * their target with startActivityForResult and one of the request codes below, skipping the launch
 * when the host already is that target. It then picks one of two item lists based on isPro.
 * SingleMediaScanner connects to the system media scanner, scans one file and opens the resulting
 * URI. getFirstImageFileName finds the screenshot folder for the running Android version and
 * returns its first listed file, or asks for storage permission.
 */
package com.telvonor.screenshot.ShowImages.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.telvonor.screenshot.GetProActivity;
import com.telvonor.screenshot.MainActivity;
import com.telvonor.screenshot.ProModeHelpActivity;
import com.telvonor.screenshot.R;
import com.telvonor.screenshot.SettingsActivity;
import com.telvonor.screenshot.ShowImages.ShowAllImages;
import com.telvonor.screenshot.ShowImages.ShowImagesGrid;

import java.io.File;

public class DrawerUtils {

    /**
     * Request codes passed to startActivityForResult, so the host's onActivityResult can tell
     * which screen has returned.
     */
    public static final int START_VIEW_SCREEN_SHOTS = 9873;
    public static final int START_MAIN = 9874;
    public static final int START_SETTINGS = 9875;
    public static final int START_MANAGE_SUBS = 9876;
    public static final int START_HELP = 9877;

    /**
     * The toolbar receives the animated drawer toggle. isPro decides whether the subscription
     * entry is the manage item or the get-pro item.
     */
    public static Drawer getDrawer(Activity activity, Toolbar toolbar, boolean isPro) {
        PrimaryDrawerItem mainNav = new PrimaryDrawerItem().withIdentifier(1).withName(R.string.menu_home).withIcon(R.drawable.ic_home_black_24dp).withSelectedTextColor(ContextCompat.getColor(activity, R.color.nav_text_selected)).withSelectedColor(Color.parseColor("#42a5f5"));
        mainNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // From ShowImagesGrid the intent also uses BROUGHT_TO_FRONT, and the grid finishes
                // itself so it does not stay in the stack. From other screens CLEAR_TOP alone
                // removes the activities above an existing MainActivity.
                if(!(activity instanceof MainActivity)) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    if(activity instanceof ShowImagesGrid) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        activity.startActivityForResult(intent, START_MAIN);
                        activity.finish();
                    }
                    else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivityForResult(intent, START_MAIN);
                    }
                }
                return true;
            }
        });
        // Not selectable, so tapping it never leaves it highlighted. Unlike the other navigation
        // items, it launches ShowAllImages without checking the host, so each tap starts a new
        // instance.
        PrimaryDrawerItem viewScreenshotsNav = new PrimaryDrawerItem().withIdentifier(2).withName(R.string.menu_view_screenshots).withIcon(R.drawable.ic_photo_library).withSelectedTextColor(ContextCompat.getColor(activity, R.color.nav_text_selected)).withSelectedColor(Color.parseColor("#42a5f5")).withSelectable(false);
        viewScreenshotsNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(activity, ShowAllImages.class);
                activity.startActivityForResult(intent, START_VIEW_SCREEN_SHOTS);
                return true;
            }
        });
        PrimaryDrawerItem settingsNav = new PrimaryDrawerItem().withIdentifier(3).withName(R.string.menu_settings).withIcon(R.drawable.settings).withSelectedColor(Color.parseColor("#42a5f5")).withSelectedTextColor(ContextCompat.getColor(activity, R.color.nav_text_selected));
        settingsNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if(!(activity instanceof SettingsActivity)) {
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    // The extra is added only when the static file name in ShowImagesGrid has been
                    // set; otherwise SettingsActivity is started without it.
                    if(ShowImagesGrid.firstImageFileNameForSettingsUtils != null)
                        intent.putExtra("name_of_first_image_captured", ShowImagesGrid.firstImageFileNameForSettingsUtils);
                    activity.startActivityForResult(intent, START_SETTINGS);
                }
                return true;
            }
        });
        PrimaryDrawerItem manageSubsNav = new PrimaryDrawerItem().withIdentifier(4).withName(R.string.menu_manage_subs).withIcon(R.drawable.ic_credit_card_black_24dp).withSelectedColor(Color.parseColor("#42a5f5")).withSelectedTextColor(ContextCompat.getColor(activity, R.color.nav_text_selected));
        manageSubsNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if(!(activity instanceof GetProActivity)) {
                    Intent intent = new Intent(activity, GetProActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intent, START_MANAGE_SUBS);
                }
                return true;
            }
        });
        // Opens the same screen with the same request code as manageSubsNav; only the label
        // differs. The isPro branch below puts just one of the two in the drawer.
        PrimaryDrawerItem getProNav = new PrimaryDrawerItem().withIdentifier(4).withName(R.string.menu_get_pro_now).withIcon(R.drawable.ic_credit_card_black_24dp).withSelectedColor(Color.parseColor("#42a5f5")).withSelectedTextColor(ContextCompat.getColor(activity, R.color.nav_text_selected));
        getProNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if(!(activity instanceof GetProActivity)) {
                    Intent intent = new Intent(activity, GetProActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intent, START_MANAGE_SUBS);
                }
                return true;
            }
        });
        PrimaryDrawerItem helpNav = new PrimaryDrawerItem().withIdentifier(7).withName(R.string.menu_help).withIcon(R.drawable.baseline_help_outline_24).withSelectedColor(Color.parseColor("#42a5f5")).withSelectedTextColor(ContextCompat.getColor(activity, R.color.nav_text_selected));
        helpNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if(!(activity instanceof ProModeHelpActivity)) {
                    // The FROM extra with value menudrawer marks the launch as coming from the
                    // drawer.
                    Intent intent = new Intent(activity, ProModeHelpActivity.class);
                    intent.putExtra("FROM", "menudrawer");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivityForResult(intent, START_HELP);
                }
                return true;
            }
        });
        // A divider and a heading that separate the secondary items from the navigation entries.
        SectionDrawerItem communication = new SectionDrawerItem().withDivider(true).withName("Communication");
        SecondaryDrawerItem shareNav = new SecondaryDrawerItem().withIdentifier(4).withName(R.string.menu_share).withIcon(R.drawable.ic_share).withSelectable(false);
        shareNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // ACTION_SEND is wrapped in a chooser so the user picks the target app. It is
                // started without a result because nothing comes back.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/*");
                intent.putExtra(Intent.EXTRA_TEXT, "Hey! I found this free app for taking screenshots without them knowing. Download here https://play.google.com/store/apps/details?id=com.telvonor.screenshot");
                activity.startActivity(Intent.createChooser(intent, "Share App using"));
                return true;
            }
        });
        SecondaryDrawerItem privacyPolicyNav = new SecondaryDrawerItem().withIdentifier(5).withName(R.string.menu_privacy_policy).withIcon(R.drawable.ic_security_black_24dp).withSelectable(false);
        privacyPolicyNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the policy page in whichever app handles ACTION_VIEW for that web address.
                intent.setData(Uri.parse("https://www.app-publisher.example/privacy-policy-screenshot/"));
                activity.startActivity(intent);
                return true;
            }
        });
        SecondaryDrawerItem contactUsNav = new SecondaryDrawerItem().withIdentifier(5).withName(R.string.menu_contact_us).withIcon(R.drawable.ic_contact_support).withSelectable(false);
        contactUsNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                // Only shows a short toast with the label; no screen is opened.
                Toast.makeText(view.getContext(), "Contact Us", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        SecondaryDrawerItem aboutNav = new SecondaryDrawerItem().withIdentifier(6).withName(R.string.menu_about).withIcon(R.drawable.ic_info).withSelectable(false);
        aboutNav.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                Toast.makeText(view.getContext(), "About", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        // One builder serves both item lists. withSelectedItem(-1) means no item starts
        // highlighted. The header holds a single profile with the app icon and title, and its
        // selection list is turned off so tapping it opens no profile switcher.
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(false)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withCloseOnClick(true)
                .withSelectedItem(-1)
                .withAccountHeader(new AccountHeaderBuilder()
                        .withActivity(activity)
                        .withHeaderBackground(R.color.white)
                        .addProfiles(
                                new ProfileDrawerItem().withIcon(R.mipmap.secretshot144notrecording).withName(R.string.toolbar_title)
                        )
                        .withSelectionListEnabled(false)
                        .build());

        // Both lists hold the same items, except that Pro users get manageSubsNav in second place
        // and other users get getProNav after settings.
        if(isPro)
            return drawerBuilder
                    .addDrawerItems(
                            mainNav,
                            manageSubsNav,
                            viewScreenshotsNav,
                            settingsNav,
                            helpNav,
                            communication,
                            shareNav,
                            privacyPolicyNav
                    ).build();
        else
            return drawerBuilder
                    .addDrawerItems(
                            mainNav,
                            viewScreenshotsNav,
                            settingsNav,
                            getProNav,
                            helpNav,
                            communication,
                            shareNav,
                            privacyPolicyNav
                    ).build();
    }

    /**
     * Connecting starts in the constructor, the scan runs only in the connected callback, and the
     * completion callback opens the result and disconnects. The scan must wait for the connection,
     * which is why it is not called directly after connect().
     */
    public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;
        private Context context;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
            this.context = context;
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner work out the type from the file itself.
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // A null URI means the scan produced no media entry. In that case nothing opens, but
            // the connection is still closed.
            if (uri != null) context.startActivity(intent);
            mMs.disconnect();
        }
    }

    /**
     * Returns null in three cases: permission is missing (a request with code 100 is made), the
     * folder is empty (a toast is shown), or listFiles fails and returns null.
     */
    public static File getFirstImageFileName(Activity activity) {
        File mainFolder;
        // On API 30 and above the folder sits under the public Pictures directory; below that it
        // sits at the root of external storage. Both use the PrivateScreenshots name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            mainFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/PrivateScreenshots");
        else
            mainFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PrivateScreenshots");
        if(ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Creates the folder on first use so listFiles lists an existing directory. The result
            // of mkdirs is not checked.
            if(!mainFolder.exists()) mainFolder.mkdirs();
            File[] fileNames = mainFolder.listFiles();
            if(fileNames != null) {
                // listFiles gives no guaranteed order, so the first file is whichever one comes
                // first in that array, not necessarily the oldest or newest.
                if(fileNames.length > 0)
                    return fileNames[0];
                else
                    Toast.makeText(activity, activity.getString(R.string.no_screenshots), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The permission request is asynchronous: this call returns null at once, and the
            // answer reaches the activity's onRequestPermissionsResult with code 100.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
        return null;
    }

}
