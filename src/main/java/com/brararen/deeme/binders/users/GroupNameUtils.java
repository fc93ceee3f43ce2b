/*
 * Builds a comma-separated list of member names that fits a pixel width, ending it with a
 * remaining-count suffix formatted from the ellipsis pattern when the full list would overflow.
 */
package com.brararen.deeme.binders.users;

import android.graphics.Paint;
import android.text.TextUtils;

import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.User;

import java.util.ArrayList;
import java.util.List;

public final class GroupNameUtils {
    private GroupNameUtils() { }

    public static String getGroupName(String ellipsisString, Group group, int width, Paint paint) {
        String displayName = null;
        List<String> userNames = new ArrayList<>();
        // Names are added one at a time, and after every name except the last the list, ", " and
        // the suffix are measured. If they overflow, characters are cut until list plus suffix
        // fits. A trailing ", " is dropped and raises the count by one, so with four members a cut
        // back to "A, " at i=1 turns the count from 2 to 3.
        for (int i = 0; i < group.members.size(); i++) {
            boolean addComma = i < group.members.size() - 1;

            User user = group.members.get(i);
            // A null screen name falls back to the username; an empty one is used as it is.
            userNames.add(user.screenName == null ? user.username : user.screenName);
            displayName = TextUtils.join(", ", userNames);
            if (addComma) {
                String endText = String.format(ellipsisString, group.members.size() - i - 1);

                int nameWidth = getTextWidth(displayName + ", " + endText, paint);
                if (nameWidth > width) {
                    // Trim characters until the name and the remaining-count text fit
                    while (getTextWidth(displayName + endText, paint) > width) {
                        displayName = displayName.substring(0, displayName.length() - 1);
                    }
                    if (displayName.endsWith(", ")) {
                        displayName = displayName.substring(0, displayName.length() - 2);
                        endText =  String.format(ellipsisString, group.members.size() - i);
                    }
                    displayName += endText;
                    break;
                }
            }
        }
        return displayName;
    }

    private static int getTextWidth(String string, Paint paint) {
        return (int) paint.measureText(string);
    }
}
