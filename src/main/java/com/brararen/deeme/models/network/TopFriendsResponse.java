package com.brararen.deeme.models.network;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Top friends and groups; each carries its position in order.
 */
public class TopFriendsResponse {
    public List<User> friends = new ArrayList<>();
    public List<Group> groups = new ArrayList<>();
}
