/*
 * Wraps an array of hash tables; only the tables argument is kept.
 */
import java.util.Hashtable;

public final class TableHolder {

    public Hashtable[] tables = null;

    public TableHolder(MainScreen screen, Hashtable[] tables, QueryData query) {
        this.tables = tables;
    }
}
