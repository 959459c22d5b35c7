/*
 * Robolectric tests of the sheet that a row's check card opens, which sets the row's sound as
 * ringtone, alarm, notification sound or a contact's ringtone. Each test launches the main screen,
 * grants or withholds the storage and contacts permissions, and taps a row of the sheet. It then
 * checks the MediaStore insert recorded by the shadow content resolver, the matching
 * Settings.System value, the copied file, or the values that the Contacts provider captured.
 * Contacts stands in for the contacts authority with one fixed row.
 */
package com.lannetec.turkeyringtones;

import static com.lannetec.turkeyringtones.MainActivityTest.await;
import static com.lannetec.turkeyringtones.MainActivityTest.launch;
import static com.lannetec.turkeyringtones.MainActivityTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import app.ringtone.sheet.RingtoneBottomSheet;

import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class RingtoneBottomSheetTest {

    /** The phone's contacts, as the host has none: one contact, and what is written to it. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test can read what the sheet wrote without a handle on the provider
         * instance that Robolectric creates.
         */
        static ContentValues written;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row's three values fill the projection in order; addRow throws if the projection
            // does not have exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The id "7" is the one the pick result hands back, so the lookup and the update
            // concern the same contact.
            cursor.addRow(new Object[]{"7", "ada-key", "Ada"});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            written = values;
            // Records the values and reports one updated row.
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    static MainActivity launchWith(String... permissions) {
        MainActivity activity = launch();
        // The permissions are granted after launch but before any sheet opens, so the sheet's
        // permission check sees them.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
        return activity;
    }

    /** A click on the row's check card opens the sheet for that row's ringtone. */
    static RingtoneBottomSheet openSheet(MainActivity activity, int position) {
        row(activity, position).useCard.performClick();
        // Waits both for the sheet to be added as the only fragment and for its view to exist,
        // since the rows the tests click live in that view.
        await(() -> activity.getSupportFragmentManager().getFragments().size() == 1
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
        RingtoneBottomSheet sheet = (RingtoneBottomSheet) activity.getSupportFragmentManager().getFragments().get(0);
        // The sheet must carry the adapter's ringtone at the tapped position.
        assertEquals(activity.ringtoneAdapter.getCurrentList().get(position), sheet.item);
        return sheet;
    }

    /** The media URI that the sheet inserted for the copied sound. */
    static String insertedUri(MainActivity activity, ShadowContentResolver.InsertStatement insert) {
        // Expected URI: the insert's table URI, "/", then the number of inserts so far; for
        // example, the first insert into a table URI gives that URI followed by "/1".
        return insert.getUri() + "/" + shadowOf(activity.getContentResolver()).getInsertStatements().size();
    }

    @Test
    public void setAsRingtoneCopiesRegistersAndSetsTheSound() throws Exception {
        MainActivity activity = launchWith(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        RingtoneBottomSheet sheet = openSheet(activity, 0);
        // With the permissions already granted, the work runs within the click, so the insert is
        // recorded right after it.
        sheet.ringtoneRow.performClick();

        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        ContentValues values = insert.getContentValues();
        assertEquals(true, values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(insertedUri(activity, insert), Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
        File copy = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        // The copy sits in a subdirectory of the app's folder on external storage and keeps the
        // raw resource's name, with an .mp3 extension.
        assertTrue(copy.getPath().endsWith("/Maple/Ringtone/" + copy.getParentFile().getName() + "/tone_one.mp3"));
        try (InputStream raw = activity.getResources().openRawResource(R.raw.tone_one)) {
            // The copy must match the raw resource byte for byte.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The sheet dismisses itself once the sound is set.
        await(() -> activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void unwritableStorageSetsNothing() throws Exception {
        MainActivity activity = launchWith(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // A plain file where the app's folder belongs makes the folder impossible to create, so
        // nothing is copied, inserted or set as the alarm.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Maple").createNewFile());
        RingtoneBottomSheet sheet = openSheet(activity, 3);
        sheet.alarmRow.performClick();
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.ALARM_ALERT));
    }

    @Test
    public void missingStoragePermissionIsRequestedAndItsGrantSetsTheSound() {
        MainActivity activity = launch();
        RingtoneBottomSheet sheet = openSheet(activity, 1);
        sheet.notificationRow.performClick();
        // Without storage permission, the tap only requests WRITE_EXTERNAL_STORAGE and writes
        // nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));

        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric shows no permission dialog, so the test grants the permissions on the
        // application and delivers the result by hand; the sound is then set from this callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(insertedUri(activity, insert), Settings.System.getString(activity.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
    }

    @Test
    public void contactGetsTheSoundAsItsRingtone() {
        MainActivity activity = launchWith(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // Registers Contacts under the contacts authority, so the sheet's queries and updates
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        RingtoneBottomSheet sheet = openSheet(activity, 2);
        sheet.contactRow.performClick();
        // The contact row starts a pick for result instead of writing anything at once.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        // The picked contact's custom ringtone becomes the inserted media URI.
        assertEquals(insertedUri(activity, insert), Contacts.written.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }
}
