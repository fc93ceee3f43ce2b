/*
 * Stores an icon pack's name and UUID id in ORMLite; the icons list has no annotation and is not
 * persisted.
 */
package com.brararen.deeme.models;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;
import java.util.UUID;

@SuppressWarnings("unused")
public class IconPack {
    private static final String COLUMN_NAME_ID = "_id";
    @DatabaseField
    public String name;
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true)
    public UUID id;
    public List<Icon> icons;
}
