/*
 * Loads a Cursor on a background thread through AsyncTaskLoader and manages its lifetime.
 * Subclasses supply the query in loadCursor. The loader keeps the latest cursor, delivers it again
 * on restart, and closes any cursor it replaces or discards.
 */
package co.torrafen.fiskal;

import android.content.Context;
import android.database.Cursor;

/**
 * Raw AsyncTaskLoader type, so results pass as Object and are cast to Cursor in the overrides.
 */
public abstract class SimpleCursorLoader extends android.support.v4.content.AsyncTaskLoader {
    private Cursor cursor;

    @Override
    public void onCanceled(Object data) {
        // A cancelled load may still have produced a cursor, which is closed here because it will
        // not be delivered.
        closeCursor((Cursor) data);
    }

    @Override
    public void deliverResult(Object data) {
        swapCursor((Cursor) data);
    }

    @Override

    public Object loadInBackground() {
        return loadCursor();
    }

    /**
     * Runs on the loader's background thread; a null result is stored and triggers a fresh load on
     * the next start.
     */
    public abstract Cursor loadCursor();

    public SimpleCursorLoader(Context context) {
        super(context);
    }

    /**
     * A result that arrives after reset is closed at once. Otherwise the new cursor is stored and
     * delivered only while started, and the old one is closed afterwards, so no listener holds a
     * closed cursor. The identity check skips closing when the same cursor is delivered again, as
     * onStartLoading does.
     */
    public void swapCursor(Cursor newCursor) {
        if (isReset()) {
            if (newCursor != null) {
                newCursor.close();
            }
            return;
        }

        Cursor oldCursor = cursor;
        cursor = newCursor;

        if (isStarted()) {
            super.deliverResult(newCursor);
        }

        if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // Delivers the cached cursor again at once, then reloads if the content changed or nothing
        // is cached yet.
        if (cursor != null) {
            swapCursor(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load, then closes the held cursor and drops the reference so the
        // next start loads afresh.
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
