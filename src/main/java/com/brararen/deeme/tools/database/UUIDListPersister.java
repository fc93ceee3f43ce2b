package com.brararen.deeme.tools.database;

import android.text.TextUtils;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Stores an ArrayList&lt;UUID&gt; field as a string column of comma-separated UUIDs, so a LIKE
 * '%id%' query finds the rows that hold an id.
 */
public class UUIDListPersister extends StringType {

    private static final UUIDListPersister singleTon = new UUIDListPersister();

    private UUIDListPersister() {
        super(SqlType.STRING, new Class[]{ArrayList.class});
    }

    /**
     * ORMLite gets a persister through its static getSingleton method.
     */
    public static UUIDListPersister getSingleton() {
        return singleTon;
    }

    @Override
    public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws
            SQLException {
        return sqlArgToJava(fieldType, results.getString(columnPos), columnPos);
    }

    @Override
    public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
        return sqlArgToJava(fieldType, stringValue, columnPos);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        if (sqlArg == null) return null;
        ArrayList<UUID> list = new ArrayList<>();
        for (String id : TextUtils.split(sqlArg.toString(), ",")) {
            if (!id.isEmpty()) list.add(UUID.fromString(id));
        }
        return list;
    }

    /**
     * A plain string, such as a LIKE pattern, is passed through unchanged.
     */
    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        return javaObject instanceof Collection ? TextUtils.join(",", (Collection<?>) javaObject) : javaObject;
    }
}
