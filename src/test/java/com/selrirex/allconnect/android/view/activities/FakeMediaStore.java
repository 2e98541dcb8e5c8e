/*
 * A ContentProvider registered under the authority "media" through install. onCreate builds an
 * in-memory SQLite database with MediaStore-style tables and a playlist view, and fill then
 * inserts fixed rows whose file paths lie under the given directory. install must be used so that
 * onCreate runs before fill. query turns the uri's second and third path segments into a table and
 * adds an id or playlist filter; insert, delete and update throw UnsupportedOperationException.
 */
package com.selrirex.allconnect.android.view.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the phone's MediaStore (authority "media"): SQLite tables under the names and
 * columns MediaStore uses, filled with two artists, two albums, a playlist, videos and photos.
 */
public class FakeMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    public static FakeMediaStore install(String dir) {
        // Robolectric creates the provider, calls onCreate and registers it with the content
        // resolver for "media" before fill runs.
        FakeMediaStore store = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        store.fill(dir);
        return store;
    }

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database that exists only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER,"
                + " album TEXT, artist TEXT, album_id INTEGER, artist_id INTEGER, mime_type TEXT, _size INTEGER,"
                + " date_added INTEGER, track INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, numsongs INTEGER, artist TEXT,"
                + " artist_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, number_of_tracks INTEGER,"
                + " number_of_albums INTEGER)");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        // The view gives each playlist member row its song's columns; its _id is the member row's
        // id, not the song's.
        db.execSQL("CREATE VIEW playlist_members AS SELECT members._id AS _id, playlist_id, audio_id, play_order,"
                + " title, _data, duration, album, artist, album_id, mime_type, _size, date_added"
                + " FROM members JOIN audio ON audio._id = audio_id");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, mime_type TEXT,"
                + " _size INTEGER, datetaken INTEGER, bucket_id INTEGER, bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, duration INTEGER,"
                + " mime_type TEXT, resolution TEXT, _size INTEGER, datetaken INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, video_id INTEGER,"
                + " kind INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE albumart (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    private void fill(String dir) {
        // Each row is id, title, album, artist, album_id, artist_id. The file path comes from the
        // id, so id 3 gives dir + "/song3.mp3".
        Object[][] songs = {
                {1, "Blue Sky", "Northern Lights", "Alma Rivers", 1, 1},
                {2, "Green Field", "Northern Lights", "Alma Rivers", 1, 1},
                {3, "Red Road", "Desert Songs", "Bruno Stone", 2, 2}};
        for (Object[] s : songs) {
            // The remaining columns are the same constants for every song.
            db.execSQL("INSERT INTO audio VALUES (?, ?, ?, 180000, ?, ?, ?, ?, 'audio/mpeg', 1024, 1000, 1)",
                    new Object[] {s[0], s[1], dir + "/song" + s[0] + ".mp3", s[2], s[3], s[4], s[5]});
        }
        db.execSQL("INSERT INTO albums VALUES (1, 'Northern Lights', 2, 'Alma Rivers', 1, NULL)");
        db.execSQL("INSERT INTO albums VALUES (2, 'Desert Songs', 1, 'Bruno Stone', 2, NULL)");
        db.execSQL("INSERT INTO artists VALUES (1, 'Alma Rivers', 2, 1)");
        db.execSQL("INSERT INTO artists VALUES (2, 'Bruno Stone', 1, 1)");
        db.execSQL("INSERT INTO playlists VALUES (1, 'Road Trip')");
        // Playlist 1 holds song 3 with play_order 1 and song 1 with play_order 2.
        db.execSQL("INSERT INTO members VALUES (1, 1, 3, 1)");
        db.execSQL("INSERT INTO members VALUES (2, 1, 1, 2)");
        // Three photos, photo1.jpg to photo3.jpg, in bucket 10; datetaken grows with i, so each
        // photo gets its own value.
        for (int i = 1; i <= 3; i++) {
            db.execSQL("INSERT INTO images VALUES (?, ?, ?, 'image/jpeg', 2048, ?, 10, 'Camera')",
                    new Object[] {i, "photo" + i + ".jpg", dir + "/photo" + i + ".jpg", 1600000000000L + i});
        }
        // Both videos share bucket 20 and differ in title, path and duration.
        db.execSQL("INSERT INTO video VALUES (1, 'Beach Clip', ?, 60000, 'video/mp4', '640x360', 4096,"
                + " 1600000000000, 20, 'Movies')", new Object[] {dir + "/clip1.mp4"});
        db.execSQL("INSERT INTO video VALUES (2, 'Party Clip', ?, 90000, 'video/mp4', '640x360', 4096,"
                + " 1600000000000, 20, 'Movies')", new Object[] {dir + "/clip2.mp4"});
    }

    /** Maps a MediaStore uri (content://media/external/KIND/TABLE[/ID[/members]]) to a table. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String key = path.get(1) + "/" + path.get(2);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (key) {
            case "audio/media": builder.setTables("audio"); break;
            case "audio/albums": builder.setTables("albums"); break;
            case "audio/artists": builder.setTables("artists"); break;
            case "audio/albumart": builder.setTables("albumart"); break;
            case "images/media": builder.setTables("images"); break;
            case "video/media": builder.setTables("video"); break;
            case "images/thumbnails": case "video/thumbnails": builder.setTables("thumbnails"); break;
            case "audio/playlists":
                // A member uri such as external/audio/playlists/1/members has five segments; its
                // fourth segment is parsed as the playlist id, and a non-numeric id throws
                // NumberFormatException.
                if (path.size() > 4) {
                    builder.setTables("playlist_members");
                    builder.appendWhere("playlist_id = " + Long.parseLong(path.get(3)));
                } else {
                    builder.setTables("playlists");
                }
                break;
            // An unknown key is logged and gives a null cursor rather than an exception.
            default: System.err.println("FakeMediaStore: no table for " + uri); return null;
        }
        // A fourth segment selects one row, so .../images/media/2 adds "_id = 2". A four-segment
        // playlists uri gets no filter and lists every playlist.
        if (path.size() == 4 && !"audio/playlists".equals(key)) {
            builder.appendWhere("_id = " + Long.parseLong(path.get(3)));
        }
        // The appendWhere clause is combined with the caller's selection; there is no grouping or
        // having clause.
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
