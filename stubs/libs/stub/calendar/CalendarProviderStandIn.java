// Stand-in for the phone's calendar provider (CalendarContract, authority "com.android.calendar"), which has no
// working native part under Robolectric. It keeps calendars, events and reminders in memory and answers queries,
// inserts and deletes by table ("calendars", "events", "reminders"); a selection is "column=value" terms joined by
// "and", each value written inline or as "?"; deleting an event deletes its reminders, as the phone's provider does.
// The host registers it: Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
package stub.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProviderStandIn extends ContentProvider {

    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    /**
     * One counter numbers the rows of all tables; the phone's provider numbers each table apart.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        String name = uri.getPathSegments().get(0);
        if (!tables.containsKey(name)) {
            tables.put(name, new ArrayList<ContentValues>());
        }
        return tables.get(name);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = table(uri);
        Set<String> columns = new LinkedHashSet<>();
        columns.add("_id");
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues row : rows) {
            if (matches(row, selection, selectionArgs)) {
                Object[] values = new Object[names.length];
                for (int i = 0; i < names.length; i++) {
                    values[i] = row.get(names[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<ContentValues> it = table(uri).iterator(); it.hasNext(); ) {
            ContentValues row = it.next();
            if (matches(row, selection, selectionArgs)) {
                it.remove();
                count++;
                if ("events".equals(uri.getPathSegments().get(0))) {
                    delete(uri.buildUpon().path("reminders").build(), "event_id=?", new String[]{row.getAsString("_id")});
                }
            }
        }
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        for (ContentValues row : table(uri)) {
            if (matches(row, selection, selectionArgs)) {
                row.putAll(values);
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        int arg = 0;
        for (String term : selection.split("(?i)\\s+and\\s+")) {
            int eq = term.indexOf('=');
            String column = term.substring(0, eq).trim();
            String value = term.substring(eq + 1).trim();
            value = "?".equals(value) ? selectionArgs[arg++] : value.replaceAll("^'|'$", "");
            if (!value.equals(row.getAsString(column))) {
                return false;
            }
        }
        return true;
    }
}
