/*
 * Stands in for the device's contacts, media store and sounds during tests. install registers this
 * provider under both the contacts and the media authorities, so the one query method answers all
 * of them by matching the URI path, and openFile serves the gallery image. install also sets the
 * default ringtone, writes PNG bytes for the contact photo and the gallery image, and gives
 * ShadowMediaPlayer a 60-second duration for both ringtones and for every raw sound in
 * MediaHelper.soundNames. Run install before any query that expects a photo or an image, because
 * those fields start out null.
 */
package com.ralvovo.phone.call.embedded;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part in tests: contacts with numbers and a photo, a gallery image and two ringtones,
 * served by one provider, a default ringtone, and media info for every sound.
 */
public class FakeDevice extends ContentProvider {
    /**
     * This is the base URI of the two ringtones, with ids 1 and 2; query also returns it as their
     * uri column.
     */
    static final String RINGTONES = "content://media/internal/audio/media";
    /**
     * These fields are static because Robolectric creates the provider instances on its own, and
     * they must see what install wrote.
     */
    static byte[] contactPhoto;
    static File galleryImage;

    static void install() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FakeDevice.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeDevice.class, MediaStore.AUTHORITY);
        LaunchTest.setDefaultRingtone();
        // The photo is 30x30 and the gallery image 40x20, so tests can tell them apart by size.
        contactPhoto = png(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
        galleryImage = new File(context.getCacheDir(), "gallery.png");
        FileOutputStream out = new FileOutputStream(galleryImage);
        out.write(png(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)));
        out.close();
        // Registers media info for each ringtone URI, so that setting it as a player's source
        // succeeds.
        for (int id = 1; id <= 2; id++) {
            sound(DataSource.toDataSource(context, Uri.parse(RINGTONES + "/" + id)));
        }
        for (String name : MediaHelper.soundNames) {
            // Looks up the raw resource id by name. A name with no resource gets 0, which still
            // yields a URI.
            int res = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            sound(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + res));
        }
    }

    private static void sound(DataSource source) {
        // The media info gives a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        // The photo check comes first, because a contact photo path such as /contacts/7/photo also
        // starts with /contacts.
        if (path.endsWith("/photo")) {
            MatrixCursor photo = new MatrixCursor(new String[] {"data15"});
            // Before install runs, the photo cursor has no rows.
            if (contactPhoto != null) {
                photo.addRow(new Object[] {contactPhoto});
            }
            return photo;
        }
        if (path.startsWith("/contacts")) {
            MatrixCursor contact = new MatrixCursor(new String[] {"_id", "display_name"});
            contact.addRow(new Object[] {"7", "Alice"});
            return contact;
        }
        // Every phone query returns the same two numbers, whatever selection it asks for.
        if (path.startsWith("/data/phones")) {
            MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
            phones.addRow(new Object[] {"5550001"});
            phones.addRow(new Object[] {"5550002"});
            return phones;
        }
        if (path.contains("/images/")) {
            MatrixCursor image = new MatrixCursor(new String[] {"_data"});
            image.addRow(new Object[] {galleryImage.getPath()});
            return image;
        }
        // Any other path gets a cursor with ringtone columns. It has rows only under
        // /internal/audio: a "media" segment lists both ringtones, and /internal/audio/media/2
        // lists only the second. Every other path gets an empty cursor.
        MatrixCursor tones = new MatrixCursor(new String[] {"_id", "title", "uri", "title_key"});
        String last = uri.getLastPathSegment();
        if (path.startsWith("/internal/audio")) {
            for (int id = 1; id <= 2; id++) {
                if (last.equals("media") || last.equals("" + id)) {
                    tones.addRow(new Object[] {id, id == 1 ? "Bell" : "Chime", RINGTONES, "t" + id});
                }
            }
        }
        return tones;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only image URIs can be opened; every other URI fails as a missing file.
        if (!uri.getPath().contains("/images/")) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(galleryImage, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded successfully.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report zero rows
        // changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
