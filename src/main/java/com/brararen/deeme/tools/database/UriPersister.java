/*
 * Lets ORMLite store android.net.Uri fields in a string column and read them back. Values are
 * written through StringType's own handling and turned back into Uri objects with Uri.parse when
 * read from results, string defaults or SQL arguments.
 */
package com.brararen.deeme.tools.database;

import android.net.Uri;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public class UriPersister extends StringType {

    /**
     * ORMLite obtains custom persisters through the static getSingleton method, which returns this
     * instance.
     */
    private static final UriPersister singleTon = new UriPersister();

    private UriPersister() {
        super(SqlType.STRING, new Class[]{String.class});
    }

    /**
     * Protected so subclasses can map other SQL types while keeping the Uri conversions.
     */
    protected UriPersister(SqlType sqlType, Class<?>[] classes) {
        super(sqlType, classes);
    }

    /**
     * Here is the singleton instance of this type defined.
     */
    public static UriPersister getSingleton() {
        return singleTon;
    }

    @Override
    public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws
            SQLException {
        // A NULL column yields null instead of a parsed Uri; the column is read twice, once for
        // the check and once for parsing.
        return results.getString(columnPos) != null ? Uri.parse(results.getString(columnPos)) : null;
    }

    @Override
    public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
        return Uri.parse(stringValue);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        // Converts any argument through toString before parsing, and passes null through
        // unchanged.
        return sqlArg == null ? null : Uri.parse(sqlArg.toString());
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        return super.javaToSqlArg(fieldType, javaObject);
    }
}
