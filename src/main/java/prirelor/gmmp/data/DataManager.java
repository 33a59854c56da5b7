package prirelor.gmmp.data;

import prirelor.gmmp.data.library.LibraryDatabase;

/**
 * Singleton holder for the library database.
 */
public class DataManager {
    /**
     * Stays null until setDatabase is called. When assertions are disabled, getDatabase returns
     * that null.
     */
    private LibraryDatabase database = null;

    private DataManager() {
        this.database = null;
    }

    private static DataManager instance;

    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (database != null) {
                database.refresh();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Retrieves the database object.
     *
     * @return The database object associated with the application.
     */
    public LibraryDatabase getDatabase() {
        assert this.database != null;
        return this.database;
    }

    /**
     * Assigns the database object.
     *
     * @param database The database object to assign to the application.
     */
    public void setDatabase(LibraryDatabase database) {
        // The outgoing database is refreshed before it is replaced. On the first assignment,
        // nothing is refreshed.
        if (this.database != null) {
            this.database.refresh();
        }
        this.database = database;
    }
}
