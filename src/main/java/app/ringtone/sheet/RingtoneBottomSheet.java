/*
 * A bottom sheet applies one ringtone's raw sound as the phone ringtone (type 1), notification
 * sound (2), alarm (3) or one contact's ringtone (4). Each row tap goes through applyRingtone,
 * which checks storage and system-settings write permission and then calls setAsRingtone directly,
 * or pickContact for type 4. Permission prompts and the contact picker answer asynchronously in
 * onRequestPermissionsResult and onActivityResult, which resume the flow using the static
 * pendingType that applyRingtone recorded. setAsRingtone copies the raw resource to a timestamped
 * file on external storage, registers it with the media store and points the chosen default or
 * contact at the new entry.
 */
package app.ringtone.sheet;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.storage.model.Ringtone;

import com.lannetec.turkeyringtones.R;
import com.lannetec.turkeyringtones.root.App;
import com.lannetec.turkeyringtones.ui.view.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RingtoneBottomSheet extends BottomSheetDialogFragment {

    public Ringtone item;
    /**
     * Static, so it is shared by every instance of the sheet. It holds the type of the tap that is
     * waiting for a permission or picker result and is overwritten at the start of each
     * applyRingtone call.
     */
    public static int pendingType;

    public LinearLayout ringtoneRow, notificationRow, alarmRow, contactRow;
    public TextView ringtoneLabel, notificationLabel, alarmLabel, contactLabel;
    public CoordinatorLayout rootLayout;
    /**
     * The item's music name is used as the raw resource name for playback, the copied file name
     * and the media title.
     */
    public RingtoneBottomSheet(Ringtone item) {
        this.item = item;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottomsheet, container, false);
        rootLayout = view.findViewById(R.id.lytRoot);
        ringtoneRow = view.findViewById(R.id.lytRingtone);
        notificationRow = view.findViewById(R.id.lytNotification);
        alarmRow = view.findViewById(R.id.lytAlarm);
        contactRow = view.findViewById(R.id.lytContact);
        ringtoneLabel = view.findViewById(R.id.txtRingtone);
        notificationLabel = view.findViewById(R.id.txtNotification);
        alarmLabel = view.findViewById(R.id.txtAlarm);
        contactLabel = view.findViewById(R.id.txtContact);
        ringtoneLabel.setTypeface(App.typeface);
        notificationLabel.setTypeface(App.typeface);
        alarmLabel.setTypeface(App.typeface);
        contactLabel.setTypeface(App.typeface);

        // The second argument is the type code that the rest of the class switches on: 1 ringtone,
        // 2 notification, 3 alarm, 4 contact.
        ringtoneRow.setOnClickListener(v -> applyRingtone(item.getMusic(), 1));

        notificationRow.setOnClickListener(v -> applyRingtone(item.getMusic(), 2));

        alarmRow.setOnClickListener(v -> applyRingtone(item.getMusic(), 3));

        contactRow.setOnClickListener(v -> applyRingtone(item.getMusic(), 4));

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 comes from the storage request in applyRingtone, and 2 from the contacts
        // request in pickContact.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // From Android 6 on, a storage grant alone is not enough. Without
                    // system-settings write access the user is sent to the system screen, and
                    // nothing is retried on return, so they must tap the row again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Settings.System.canWrite(getContext())) {
                            if (pendingType == 4) {
                                pickContact();
                            } else {
                                setAsRingtone(item.music, pendingType, null);
                            }
                        } else {
                            showMessage(rootLayout,getString(R.string.permission_storage_message),6000, R.color.colorMessage);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }else {
                        if (pendingType == 4) {
                            pickContact();
                        } else {
                            setAsRingtone(item.music, pendingType, null);
                        }
                    }
                } else {
                    // Both branches of a denial end in the same storage message, and no new
                    // request is made.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showMessage(rootLayout,getString(R.string.permission_storage_message),6000, R.color.colorMessage);

                    } else {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            showMessage(rootLayout,getString(R.string.permission_storage_message),6000, R.color.colorMessage);
                        }
                    }
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                        showMessage(rootLayout,getString(R.string.permission_contact_message),6000, R.color.colorMessage);

                    } else {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            showMessage(rootLayout,getString(R.string.permission_contact_message),6000, R.color.colorMessage);
                        }
                    }
                }
                break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 20 is the request code pickContact uses. The picker's result Intent carries the chosen
        // contact, and pendingType is still 4 from the tap that opened it.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            setAsRingtone(item.music, pendingType, data);
        }


    }

    /**
     * The sound argument is used only on this direct path; resumed paths read item.music instead.
     */
    public final void applyRingtone(final String sound, int type) {
        pendingType = type;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (Settings.System.canWrite(getContext())) {
                    if (type == 4) {
                        pickContact();
                    } else {
                        setAsRingtone(sound, type, null);
                    }
                } else {
                    Toast.makeText(getContext(), R.string.permission_change_setting_message, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                // The Snackbar is anchored to the sheet's own root, so it is shown inside the
                // sheet while the system permission dialog opens.
                showMessage(rootLayout,getString(R.string.permission_storage_message),6000, R.color.colorMessage);
                // Both storage permissions are requested together under request code 1, handled in
                // onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            }

        } else {
            if (type == 4) {
                pickContact();
            } else {
                setAsRingtone(sound, type, null);
            }

        }
    }

    /**
     * Below Android 6 contacts access is granted at install, so the picker opens without a runtime
     * check. On newer versions both contact permissions are requested under code 2, but the result
     * handler looks only at the first grant.
     */
    public final void pickContact() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(i, 20);
            } else {
                showMessage(rootLayout,getString(R.string.permission_contact_message),6000, R.color.colorMessage);
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, 2);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType(ContactsContract.Contacts.CONTENT_TYPE);
            startActivityForResult(i, 20);

        }
    }

    /**
     * The order of steps is: unmute the ringer, copy the raw resource to a new file, insert a
     * media-store row for it, then write the chosen setting. For type 4, contactData must be the
     * picker's result Intent.
     */
    public final void setAsRingtone(String sound, int type, Intent contactData) {

        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Switches the ringer to normal mode so the new sound is audible. From Android 7 on, an app
        // without Do Not Disturb access may not leave silent mode; the ringer then stays as it is.
        try {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } catch (SecurityException e) {
        }
        // A timestamp in seconds becomes a fresh directory, so applying the same sound twice gives
        // separate files. For example, 12345678 ms gives the folder "12345", and two applies
        // within the same second share and overwrite one path.
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        File file = new File(Environment.getExternalStorageDirectory() + "/Maple/Ringtone/" + time + "/", sound + ".mp3");
        // mkdirs creates every missing folder in the chain.
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        try {
            // Whether or not this creates the file, the FileOutputStream below creates or
            // truncates it.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The android.resource scheme with /raw/<name> resolves the raw resource by its name in
        // this package.
        Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/" + sound);
        ContentResolver resolver = getContext().getContentResolver();
        AssetFileDescriptor descriptor = null;
        try {
            // If the resource cannot be opened descriptor stays null, and the copy below fails
            // with a NullPointerException that the IOException catch does not handle.
            descriptor = resolver.openAssetFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
        }
        // Try-with-resources closes both streams. Data moves in chunks of up to 1024 bytes until
        // read returns -1.
        try (FileInputStream in = descriptor.createInputStream();
             FileOutputStream out = new FileOutputStream(file)) {

            byte[] buffer = new byte[1024];

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is registered or set from a copy that failed.
            showMessage(rootLayout,getString(R.string.set_ringtone_failed),3000, R.color.colorError);
            return;
        }

        // SIZE is read after the copy, so it records the full written length. DATA gives the media
        // store the file's absolute path.
        ContentValues values = new ContentValues();


        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, sound);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));

        // Each type sets at most one of the three flags, and type 4 sets none.
        if (type == 1)
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        if (type == 2)
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        if (type == 3)
            values.put(MediaStore.Audio.Media.IS_ALARM, true);

        // getContentUriForPath picks the internal or external audio table from the file path.
        // newUri is the new row that every case below points the setting at.
        Uri newUri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);

        try {

            // Any Throwable from the settings writes, the contact query or the contact update goes
            // to the catch at the end, which leaves the sheet open and shows the failure message.
            switch (type) {
                case 1:
                    // The same URI is written both through RingtoneManager and straight into
                    // Settings.System. The success Snackbar is anchored on the main activity's
                    // root because the sheet is dismissed right after.
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                    Settings.System.putString(resolver, Settings.System.RINGTONE, newUri.toString());

                    showMessage(MainActivity.rootLayout,getString(R.string.ringtone_selected),3000, R.color.colorSuccess);
                    dismiss();
                    break;
                case 2:
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_NOTIFICATION, newUri);
                    Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, newUri.toString());

                    showMessage(MainActivity.rootLayout,getString(R.string.notification_selected),3000, R.color.colorSuccess);
                    dismiss();
                    break;
                case 3:
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_ALARM, newUri);
                    Settings.System.putString(resolver, Settings.System.ALARM_ALERT, newUri.toString());

                    showMessage(MainActivity.rootLayout,getString(R.string.alarm_selected),3000, R.color.colorSuccess);
                    dismiss();
                    break;

                case 4:
                    String contactId = "";
                    String contactLookupKey = "";
                    String contactName = "";

                    String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.DISPLAY_NAME};

                    // The picker's data URI points at the one chosen contact. If the loop sees
                    // several rows, the values from the last row are the ones kept.
                    Cursor cursor = getContext().getContentResolver().query(contactData.getData(), projection, null, null, null);

                    while (cursor.moveToNext()) {
                        contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        contactLookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    }
                    cursor.close();

                    // The lookup URI combines the id and the lookup key, so the update targets the
                    // contact through its lookup key as well as its id.
                    Uri contactUri = ContactsContract.Contacts.getLookupUri(Long.parseLong(contactId), contactLookupKey);
                    String ringtoneUriString = newUri.toString();

                    // values still holds the media columns put above. CUSTOM_RINGTONE is added to
                    // the same set, and the whole set is passed to the contact update.
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUriString);
                    Log.e("Uri String for " + ContactsContract.Contacts.CONTENT_URI, ringtoneUriString);
                    resolver.update(contactUri, values, null, null);

                    // The success text is a format string that takes the contact's display name.
                    showMessage(MainActivity.rootLayout, String.format(getString(R.string.contact_ringtone_selected), contactName),3000, R.color.colorSuccess);
                    dismiss();
                    break;
            }
        } catch (Throwable t) {
            showMessage(rootLayout,getString(R.string.set_ringtone_failed),3000, R.color.colorError);
        }

    }
    /**
     * duration is passed straight to Snackbar.make, and the callers use millisecond values of 3000
     * and 6000. color is a color resource id used to tint the background. The text gets up to five
     * lines, the app typeface, and line spacing of 3 extra pixels with a 1.3 multiplier.
     */
    public final void showMessage(View view,String text,int duration,int color){
        Snackbar snackbar = Snackbar.make(view, text, duration);
        ColorStateList colorStateList = ColorStateList.valueOf(getResources().getColor(color));
        snackbar.getView().setBackgroundTintList(colorStateList);

        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setMaxLines(5);
        tv.setTypeface(App.typeface);
        tv.setLineSpacing(3,1.3F);

        snackbar.show();
    }

}
