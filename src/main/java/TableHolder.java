import java.util.Hashtable;

public final class TableHolder {

    public Hashtable[] tables = null;

    public TableHolder(MainScreen paramMainScreen, Hashtable[] paramHashtables, QueryData paramQueryData) {
        tables = paramHashtables;
    }
}
