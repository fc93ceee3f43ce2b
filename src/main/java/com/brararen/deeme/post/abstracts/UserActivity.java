/*
 * Lets an activity accept a User object handed to it by other code.
 */
package com.brararen.deeme.post.abstracts;

import com.brararen.deeme.models.User;

public interface UserActivity {
    void setUser(User user);
}
