/*
 * Post kinds; Post parcels store ordinals, so order matters.
 */
package com.brararen.deeme.models;

public enum PostType {
    NONE,
    IMAGE,
    VIDEO,
    COLOR
}
