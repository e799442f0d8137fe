package tv.wizzard.podcastapp.DB;

/**
 * Builds a table's CREATE statement and its column list from a column array, keeping the array
 * order in both.
 */
public class SqlHelper {

    /**
     * A column name and its raw type text, which carries its own spaces.
     */
    public static class TableColumn {
        private final String mName;
        private final String mDefinition;

        public TableColumn(String name, String definition) {
            mName = name;
            mDefinition = definition;
        }

        public String getName() {
            return mName;
        }

        public String getDefinition() {
            return mDefinition;
        }
    }

    private final TableColumn[] mColumns;
    private String mTableName;

    public SqlHelper(TableColumn[] columns) {
        mColumns = columns;
    }

    public void setTableName(String tableName) {
        mTableName = tableName;
    }

    public String getCreateSql() {
        // setTableName must run first, since string concatenation would otherwise write the word
        // null as the table name.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + mTableName + " (");
        for (int i = 0; i < mColumns.length; i++) {
            // A comma goes only between columns, so an empty array gives "CREATE TABLE t ()".
            if (i > 0) {
                sql.append(", ");
            }
            // Name and definition are joined with no space, so the definition must start with one:
            // "_id" and " INTEGER PRIMARY KEY" give "_id INTEGER PRIMARY KEY".
            sql.append(mColumns[i].getName()).append(mColumns[i].getDefinition());
        }
        return sql.append(")").toString();
    }

    /**
     * The column names separated by commas, in array order, e.g. "_id, item_id, title".
     */
    public String getColumns() {
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < mColumns.length; i++) {
            if (i > 0) {
                columns.append(", ");
            }
            columns.append(mColumns[i].getName());
        }
        return columns.toString();
    }
}
