package com.brararen.deeme.tools;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public final class Config {
    /**
     * Ids (UUID strings) of users shown as verified even without the isVerified flag.
     */
    public static final Collection<String> verified = new HashSet<>();
    /**
     * Facebook read permissions: the /me fields the sign-up reads, and the friend list.
     */
    public static final Collection<String> permissions = Arrays.asList(
            "public_profile", "user_birthday", FacebookUtils.PERMISSION_USER_FRIENDS);

    private Config() {
    }
}
