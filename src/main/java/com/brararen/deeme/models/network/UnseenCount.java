package com.brararen.deeme.models.network;

/**
 * Item of the unseen-posts-counts replies. No caller reads a member of it yet.
 */
public class UnseenCount {
}
