/*
 * Fills the database in one of two ways. When SQLite creates a fresh database, onCreate lets the
 * superclass build it and then opens a DAO session on the same connection, so that
 * InicijalniSetupBaze can seed default rows. The database file can also be replaced from a raw
 * resource or from any input stream. The copy writes to the path returned by getDatabaseFilePath,
 * using the context field the base class provides.
 */
package co.torrafen.fiskal.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoMaster;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.util.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FiskalOpenHelper extends FiskalOpenHelperBase {

    public FiskalOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);

        // Seeding errors are only printed, so creation of the database still completes even when
        // default rows were not written.
        try {
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();

            InicijalniSetupBaze setup = new InicijalniSetupBaze(context, daoSession);
            setup.runInitialSetup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyDatabaseFromResource(int resourceId) throws Resources.NotFoundException, IOException {
        Log.i("FiskalPhone", "initializeDataBase / copy from resources " + resourceId);
        // The opened resource stream is handed on, and copyDatabaseFromStream closes it.
        final InputStream dbData = context.getResources().openRawResource(resourceId);
        copyDatabaseFromStream(dbData);
    }

    public void copyDatabaseFromStream(InputStream istr) throws IOException {

        String dbPath = getDatabaseFilePath();

        FileOutputStream ostr = null;
        try {

            final File target = new File(dbPath);
            // Missing parent directories are created. If mkdirs fails, the copy stops with a
            // localized message followed by the target path.
            if (!target.getParentFile().exists()) {
                if (!target.getParentFile().mkdirs()) {
                    throw new IOException(context.getString(R.string.err_greska_u_kreiranju_baze_podataka) + ":" + dbPath);
                }
            }

            // Opening the file this way truncates any existing database file at the path before
            // the bytes are copied in.
            ostr = new FileOutputStream(target);
            Common.copyStream(istr, ostr);

        } finally {
            // Both streams are closed even when the copy throws. The input is closed even if the
            // target could not be opened. Errors while closing are only printed, so they do not
            // hide the original exception.
            try {
                if (istr != null) {
                    istr.close();
                }
                if (ostr != null) {
                    ostr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
