/*
 * Checks the Photos feature end to end under Robolectric: the phone picks a folder and a sort
 * order, and the watch screen asks the phone for photos and their metadata. The first test goes
 * through the phone's screens and then opens the watch activity. The second sets the preferences
 * directly and sends requests through its own CommunicationHandler to see how out-of-range indexes
 * are answered. The third calls PhotoGallery and PhotoThumbnail directly. The helpers write
 * solid-colour JPEGs with a known modification time, so a photo can be recognised later by its
 * centre pixel. The main looper is idled after each step so that posted work and message replies
 * are handled before the next assertion.
 */
package com.draratro.smallwearables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draratro.smallwearables.common.Preferences;
import com.draratro.smallwearables.common.android.Device;
import com.draratro.smallwearables.common.android.PhotoGallery;
import com.draratro.smallwearables.common.android.PhotoThumbnail;
import com.draratro.smallwearables.common.models.GalleryPhotoDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoMetaDataDto;
import com.draratro.smallwearables.common.models.GalleryPhotoRequestDto;
import com.draratro.smallwearables.common.wear.CommunicationHandler;
import com.draratro.smallwearables.common.wear.CommunicationListener;
import com.draratro.smallwearables.mobile.activities.MainActivity;
import com.draratro.smallwearables.wear.activities.PhotosActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Photos: the watch shows the JPEGs of the folder chosen on the phone, served by the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosJobTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the photo folders
     * of one test never show up in another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Writes a solid-colour 320x240 JPEG at quality 90, stamps a fixed EXIF date and time, and
     * then sets the file's modification time. The modification time is set last because
     * saveAttributes rewrites the file, which would otherwise replace the timestamp that the
     * sort-by-date assertions depend on. The assertTrue stops the test if the file system refuses
     * the timestamp.
     */
    static File jpeg(File folder, String name, int color, long modified) throws Exception {
        // The size matches the "320x240" that the metadata page is expected to show.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The JPEG is reopened through its path so the EXIF tag is written into the file that was
        // just compressed.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:03:05 14:30:00");
        exif.saveAttributes();
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /**
     * The "watch" qualifier has to be set before the activity is built so that the watch resources
     * and layouts are used. setup() runs create, start, resume and visible, and idling the looper
     * afterwards lets the phone's replies be handled before the caller looks at the pager.
     */
    static ActivityController<PhotosActivity> openWatchPhotos() {
        RuntimeEnvironment.setQualifiers("watch");
        ActivityController<PhotosActivity> controller = Robolectric.buildActivity(PhotosActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static View page(PhotosActivity activity, int row, int column) {
        // Looks up a fragment that the pager's adapter has already created. A page only exists
        // once the pager has been moved to it or near it, which is why the tests call
        // setCurrentItem first.
        return ((GridViewPager) activity.findViewById(R.id.gridViewPager)).getAdapter().findExistingFragment(row, column).getView();
    }

    static Drawable shown(PhotosActivity activity, int row) {
        return ((ImageView) page(activity, row, 0).findViewById(R.id.imageView)).getDrawable();
    }

    static void assertShowsColor(int expected, Drawable drawable) {
        // The cast only holds for a loaded photo. The empty-gallery placeholder is a
        // GradientDrawable, and the second test checks it through a different cast.
        assertShowsColor(expected, ((BitmapDrawable) drawable).getBitmap());
    }

    static void assertShowsColor(int expected, Bitmap bitmap) {
        // Only the centre pixel is sampled, and each channel may differ by up to 8 because JPEG
        // compression shifts flat colours slightly. For example, Color.RED passes if red is
        // between 247 and 255 and green and blue are between 0 and 8.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertEquals(Color.red(expected), Color.red(pixel), 8);
        assertEquals(Color.green(expected), Color.green(pixel), 8);
        assertEquals(Color.blue(expected), Color.blue(pixel), 8);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void watchShowsThePhotosOfTheChosenFolderInTheSortOrderWithTheirMetaData() throws Exception {
        // The file names run against their modification times (b oldest, then c, then a newest),
        // so the order on the watch shows whether photos are sorted by date rather than by name.
        File folder = temp.newFolder("Holidays");
        File oldest = jpeg(folder, "b.jpg", Color.RED, 1000000000000L);
        jpeg(folder, "c.jpg", Color.GREEN, 1100000000000L);
        jpeg(folder, "a.jpg", Color.BLUE, 1200000000000L);

        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) phone.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
        ShadowLooper.idleMainLooper();
        ((Spinner) phone.findViewById(R.id.sortTypeSpinner)).setSelection(0);
        ShadowLooper.idleMainLooper();
        phone.findViewById(R.id.addFolderButton).performClick();
        ShadowLooper.idleMainLooper();
        // The directory chooser's callback is called directly with the folder path, as if the user
        // had picked it.
        phone.onSelectDirectory(folder.getPath());
        ShadowLooper.idleMainLooper();

        PhotosActivity watch = openWatchPhotos().get();
        GridViewPager pager = (GridViewPager) watch.findViewById(R.id.gridViewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // There is one pager row per photo in the folder.
        assertEquals(3, pager.getAdapter().getRowCount());
        Drawable first = shown(watch, 0);
        // The first photo is scaled to the watch's display width before it is shown.
        assertEquals(Device.getDisplaySize(watch).x, ((BitmapDrawable) first).getBitmap().getWidth());
        // Row 0 is red (b.jpg, the oldest), so sort type 0 shows the oldest photo first.
        assertShowsColor(Color.RED, first);

        // Jumping to the last row also creates row 1 next to it, so both pages can be read after a
        // single move.
        pager.setCurrentItem(2, 0);
        ShadowLooper.idleMainLooper();
        assertShowsColor(Color.BLUE, shown(watch, 2));
        assertShowsColor(Color.GREEN, shown(watch, 1));

        // Column 1 of a photo row is that photo's metadata page.
        pager.setCurrentItem(0, 1);
        ShadowLooper.idleMainLooper();
        View metaData = page(watch, 0, 1);
        assertEquals("b.jpg", text(metaData, R.id.fileNameTextView));
        // The size is shown in kilobytes of 1000 bytes with one decimal, formatted in the default
        // locale. For example, 12345 bytes gives "12.3 KB".
        assertEquals(String.format("%.1f KB", oldest.length() / 1000.0), text(metaData, R.id.fileSizeTextView));
        // The EXIF date written by jpeg is shown in a medium date format with a 12-hour time.
        assertEquals("Mar 5, 2024 2:30 PM", text(metaData, R.id.dateTextView));
        assertEquals("320x240", text(metaData, R.id.dimensionsTextView));
    }

    @Test
    public void indexesOutsideTheGalleryAreNotFoundAndTheSortSettingOrdersIt() throws Exception {
        File folder = temp.newFolder("Empty");
        // The stored preferences are loaded first so that only the folder list and sort type
        // change. Saving writes them back where the phone side reads them when the watch asks.
        Preferences.load(RuntimeEnvironment.getApplication());
        Preferences.Photos.clearFolders();
        Preferences.Photos.addFolder(folder.getPath());
        Preferences.Photos.setSortType(1);
        Preferences.save(RuntimeEnvironment.getApplication());

        ActivityController<PhotosActivity> screen = openWatchPhotos();
        PhotosActivity watch = screen.get();
        // An empty gallery still gets row 0, but it has only one column because there is no
        // metadata page.
        assertEquals(1, ((GridViewPager) watch.findViewById(R.id.gridViewPager)).getAdapter().getColumnCount(0));
        // Instead of a bitmap, the page shows the grey placeholder shape.
        assertEquals(0xFF757575, ((GradientDrawable) shown(watch, 0)).getColor().getDefaultColor());

        // The watch screen is stopped before the photos are added, and from here on a separate
        // handler sends the requests to the phone directly.
        screen.stop();
        jpeg(folder, "old.jpg", Color.RED, 1000000000000L);
        jpeg(folder, "new.jpg", Color.BLUE, 1200000000000L);
        // Replies are collected in arrival order. Any reply that is not metadata is cast to
        // GalleryPhotoDataDto.
        final List<GalleryPhotoDataDto> replies = new ArrayList<GalleryPhotoDataDto>();
        final List<GalleryPhotoMetaDataDto> metaData = new ArrayList<GalleryPhotoMetaDataDto>();
        CommunicationHandler handler = new CommunicationHandler(watch, new CommunicationListener() {
            public void onConnected() {
            }

            public void onConnectionFailed() {
            }

            public void onMessageReceived(String path, Object data) {
                if (data instanceof GalleryPhotoMetaDataDto) {
                    metaData.add((GalleryPhotoMetaDataDto) data);
                } else {
                    replies.add((GalleryPhotoDataDto) data);
                }
            }

            public void onShowError(String message) {
            }
        });
        handler.start();
        ShadowLooper.idleMainLooper();
        // With two photos only 0 and 1 are valid: -1 lies below the range and 2 lies one past the
        // end. The replies come back in this order, so replies.get(1) and replies.get(2) are the
        // two misses.
        int[] indexes = { 0, -1, 2, 1 };
        for (int index : indexes) {
            GalleryPhotoRequestDto request = new GalleryPhotoRequestDto(index, Device.getDisplaySize(watch));
            request.setForceRefresh(true);
            handler.sendMessage("/Photos/Photo", request);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(4, replies.size());
        // Under sort type 1, new.jpg (blue, modified later) is at index 0, so this order is newest
        // first. PhotoThumbnail.open decodes the bytes that were sent.
        assertShowsColor(Color.BLUE, PhotoThumbnail.open(replies.get(0).getPhotoData()));
        assertTrue(replies.get(1).isPhotoNotFound());
        assertTrue(replies.get(2).isPhotoNotFound());
        // A not-found reply still carries the gallery size, here 2.
        assertEquals(2, replies.get(2).getTotalGalleryPhotosCount());
        assertFalse(replies.get(3).isPhotoNotFound());

        // Metadata requested for an index past the end comes back with the "not available" text in
        // place of a file name.
        handler.sendMessage("/Photos/Photo/MetaData", new GalleryPhotoRequestDto(2, Device.getDisplaySize(watch)));
        ShadowLooper.idleMainLooper();
        assertEquals(watch.getString(R.string.photos_meta_data_not_available), metaData.get(0).getFileName());
    }

    @Test
    public void theGalleryFollowsItsFolderListAndAnUnreadablePhotoIsAnIoError() throws Exception {
        File first = temp.newFolder("First");
        jpeg(first, "first.jpg", Color.RED, 1000000000000L);
        File second = temp.newFolder("Second");
        File secondPhoto = jpeg(second, "second.jpg", Color.BLUE, 1000000000000L);
        // Each call lists only the folders it is given, and this is checked once with each flag
        // value.
        assertTrue(PhotoGallery.getImagePaths(Collections.singletonList(first.getPath()), 0, true).get(0).endsWith("first.jpg"));
        List<String> paths = PhotoGallery.getImagePaths(Collections.singletonList(second.getPath()), 0, false);
        assertEquals(1, paths.size());
        assertTrue(paths.get(0).endsWith("second.jpg"));

        // Overwriting the JPEG with plain text leaves a file that exists but cannot be decoded.
        FileWriter writer = new FileWriter(secondPhoto);
        writer.write("not a photo");
        writer.close();
        try {
            // create has to throw IOException; if it returns normally, fail() ends the test.
            PhotoThumbnail.create(secondPhoto.getPath(), 100, 100, 95000);
            fail();
        } catch (IOException expected) {
        }
    }
}
