/*
 * Keeps the recent-search table in its own SQLite file through an ORMLite open helper. Android
 * calls onCreate on first open to build the table from the RecentSearch mapping, and calls
 * onUpgrade when the stored version is below 22. onUpgrade copies the old rows into memory, drops
 * and rebuilds the table, and reinserts them. Callers reach rows through getRecentsDao, which
 * caches one DAO per helper, and close clears that cache so a later call builds a fresh one.
 */
package com.jalvelia.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to manage database recent search table
 */
public class RecentsSQLiteManager extends OrmLiteSqliteOpenHelper {

    /**
     * Simple tag for logging
     */
    private static final String TAG = "RecentsSQLiteManager";
    /**
     * Cached DAO, filled lazily by getRecentsDao and cleared in close; null means none has been
     * built yet.
     */
    private Dao<RecentSearch, Integer> daoRecentsSearch = null;

    /**
     * Initialize the database access manager
     *
     * @param ctx context of application
     */
    public RecentsSQLiteManager(Context ctx) {
        // Database file name and schema version 22; raising this number is what makes Android run
        // onUpgrade on existing installs, and the null argument selects the default cursor
        // factory.
        super(ctx, "recent_searches", null, 22);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.i(TAG, "onCreate");
            // Builds the table from the annotations on RecentSearch; a failure is rethrown
            // unchecked so opening the helper fails instead of leaving no table.
            TableUtils.createTable(connectionSource, RecentSearch.class);
        } catch (SQLException e) {
            Log.e(TAG, "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);

            // Migration is done as follows :
            // 1) Save the existing data, reading the columns known to the old version;
            // 2) Drop the table;
            // 3) Re-create the table empty;
            // 4) Re-insert the data.
            List<RecentSearch> recents = null;

            try {
                // All reads happen before the drop further down, while the table still has its old
                // layout; for old versions raw SQL is used because the mapped class expects
                // columns the old table lacks.
                Dao<RecentSearch, Integer> dao = getRecentsDao();
                QueryBuilder<RecentSearch, Integer> query = dao.queryBuilder();
                // Newest first, since false means descending; this order only applies to the
                // version 22 and up branch, because the raw queries below sort ascending by
                // creation_date.
                query.orderBy(RecentSearch.SQL_CREATION_DATE_FIELD, false);

                // Each branch selects only the columns that existed in that schema range, e.g. an
                // old version 20 reads four columns and fills four setters; every other field,
                // including creation_date, stays as a new RecentSearch leaves it.
                if (oldVersion < 19) {
                    GenericRawResults<String[]> rows = dao.queryRaw("select search_text, location_text from recent_searches order by creation_date");
                    List<String[]> userRaw = rows.getResults();
                    recents = new ArrayList<RecentSearch>();
                    for (int i = 0; i < userRaw.size(); i++) {
                        String[] searchRaw = userRaw.get(i);

                        RecentSearch search = new RecentSearch();
                        search.setSearch_text(searchRaw[0]);
                        search.setLocation_text(searchRaw[1]);
                        recents.add(search);
                    }
                } else if (oldVersion < 21) {

                    GenericRawResults<String[]> rows = dao.queryRaw("select search_text, location_text, contract_period, contract_type from recent_searches order by creation_date");
                    List<String[]> userRaw = rows.getResults();
                    recents = new ArrayList<RecentSearch>();
                    for (int i = 0; i < userRaw.size(); i++) {
                        String[] searchRaw = userRaw.get(i);
                        // Logs every raw column of each row at debug level before the row is
                        // mapped.
                        for (int j = 0; j < searchRaw.length; j++) {
                            Log.d(TAG, "[ON_UPGRADE] +++++++++ " + searchRaw[j]);
                        }
                        RecentSearch search = new RecentSearch();
                        search.setSearch_text(searchRaw[0]);
                        search.setLocation_text(searchRaw[1]);
                        search.setContract_period(searchRaw[2]);
                        search.setContract_type(searchRaw[3]);
                        recents.add(search);
                    }

                } else if(oldVersion < 22) {
                    GenericRawResults<String[]> rows = dao.queryRaw("select search_text, location_text, contract_period, contract_type, property_type, property_sub_type from recent_searches order by creation_date");
                    List<String[]> userRaw = rows.getResults();
                    recents = new ArrayList<RecentSearch>();
                    for (int i = 0; i < userRaw.size(); i++) {
                        String[] searchRaw = userRaw.get(i);

                        RecentSearch search = new RecentSearch();
                        search.setSearch_text(searchRaw[0]);
                        search.setLocation_text(searchRaw[1]);
                        search.setContract_period(searchRaw[2]);
                        search.setContract_type(searchRaw[3]);
                        search.setProperty_type(searchRaw[4]);
                        search.setProperty_sub_type(searchRaw[5]);
                        recents.add(search);
                    }
                } else {
                    // The schema already matches the class here, so rows are read as full objects
                    // in the descending order set above.
                    recents = dao.query(query.prepare());
                }

                // Dropping with ignoreErrors true means a missing table does not abort the
                // migration.
                TableUtils.dropTable(connectionSource, RecentSearch.class, true);
                TableUtils.createTable(connectionSource, RecentSearch.class);
                // Returns the same cached instance as before, since getRecentsDao only builds one
                // when the field is null.
                dao = getRecentsDao();

                for (RecentSearch search : recents) {
                    // Each saved row is inserted again; an empty old table simply leaves the new
                    // one empty.
                    dao.create(search);
                }
            }
            catch (Exception e) {   // Whenever the migration fails, start with a clean table
                // The saved data is discarded and the table is rebuilt empty so the database still
                // opens.
                Log.e(TAG, "Problem during data migration", e);
                TableUtils.dropTable(connectionSource, RecentSearch.class, true);
                TableUtils.createTable(connectionSource, RecentSearch.class);
            }

        } catch (Exception e) {
            Log.e(TAG, "Can't drop databases", e);
            // Reached when the fallback drop or create itself fails; opening the database then
            // fails with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Retrieves DAO accessor for recent search table
     *
     * @return DAO accessor for recent searches table
     * @throws SQLException
     */
    public Dao<RecentSearch, Integer> getRecentsDao() throws SQLException {
        // First call asks ORMLite for the DAO, and later calls reuse it.
        if (daoRecentsSearch == null) {
            daoRecentsSearch = getDao(RecentSearch.class);
        }
        return daoRecentsSearch;
    }

    /**
     * Closes the connection - need to guarantee that daoRecentsSearch is reset for proper "re-creation"
     */
    @Override
    public void close() {
        super.close();
        // Cleared after the parent closes so the next getRecentsDao call builds a DAO for the
        // reopened connection.
        daoRecentsSearch = null;
    }
}
