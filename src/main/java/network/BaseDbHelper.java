/*
 * Writes rows into one SQLite table in batches. Each added row is folded into a single INSERT INTO
 * ... SELECT ... UNION SELECT statement, which runs every 400 rows or when flush is called.
 * Callers open the database, which needs the name constructor, choose table and column order with
 * setTarget, add rows, then flush the remainder and close. Values are inlined as quoted text with
 * single quotes doubled, not bound as parameters.
 */
package network;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDbHelper
{
    protected Context context;
    protected SQLiteDatabase db;

    private String dbName;
    private final int batchSize = 400;
    /**
     * Pending statement, null when nothing waits; table and columns are read when a batch's first
     * row starts it.
     */
    private StringBuilder batch = null;
    private String table = null;
    private String[] columns = null;
    private int count = 0;

    public BaseDbHelper(Context context, String dbName)
    {
        this(context);
        this.dbName = dbName;
    }
    public BaseDbHelper(Context context)
    {
        this.context = context;
    }
    protected void open()
    {
        db = context.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE, null);
    }


    private void appendUnion(StringBuilder sb, String table, String[] columns, ContentValues data)
    {
        sb.append(" UNION SELECT");
        int i = 0;
        for (String column : columns) {
            if (i != 0) sb.append(",");
            sb.append(" '");
            // String.valueOf turns a missing column value into the text 'null', and an inner quote
            // is doubled, so it's becomes 'it''s'.
            sb.append(String.valueOf(data.get(column)).replace("'", "''"));
            sb.append("'");
            i += 1;
        }
    }
    private StringBuilder startInsert(String table, String[] columns, ContentValues data)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO '");
        sb.append(table);
        // The first row names each value with AS 'column', so later UNION SELECT rows give only
        // values, in the same column order.
        sb.append("' SELECT");
        int i = 0;
        for (String column : columns) {
            if (i != 0) sb.append(",");
            sb.append(" '");
            sb.append(String.valueOf(data.get(column)).replace("'", "''"));
            sb.append("' AS '");
            sb.append(column);
            sb.append("'");
            i += 1;
        }
        return sb;
    }

    // Rows are collected into one INSERT ... UNION SELECT statement and written every batchSize rows.
    public void add(ContentValues data)
    {
        if (batch == null) {
            batch = startInsert(table, columns, data);
        }
        else {
            appendUnion(batch, table, columns, data);
        }

        count += 1;

        // For example, 401 adds write 400 rows on the 400th add and leave one pending until flush.
        if (count % batchSize == 0) {
            flush();
        }
    }
    synchronized public void delete(String table)
    {
        db.delete(table, null,null);
    }
    synchronized public void close()
    {
        if (db != null) {
            db.close();
            db = null;
        }
    }
    public void flush()
    {
        if (batch != null) {
            db.execSQL(batch.toString());
            batch = null;
            count = 0;
        }
        else {
            // Flushing with nothing pending only logs.
            AppUtils.logError("## Read Field data from server zero");
        }
    }
    public void setTarget(String table, String[] columns)
    {
        // A pending batch is kept here, so rows added since the last flush stay in the statement
        // started for the previous table.
        this.count = 0;
        this.table = table;
        this.columns = columns;
    }
}
