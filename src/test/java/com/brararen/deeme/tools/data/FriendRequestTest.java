package com.brararen.deeme.tools.data;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.WrappedDeemeService;
import com.brararen.deeme.userlists.providers.FriendModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start("src/test/resources/seed-strangers.json");
    }

    /** Ann asks Eve to be friends; on Eve's phone she accepts, and then Ann's friends list holds Eve. */
    @Test
    public void friendRequestIsAccepted() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        WrappedDeemeService service = AuthorizedNetworkManager.getInstance().getServiceWrapper();
        User ann = TestHost.logIn("ann", "secret1");
        UUID eve = AuthorizedNetworkManager.getInstance().getService().getUserProfile("eve").toBlocking().first().id;
        int asked = service.addFriend(ann.id, eve).toBlocking().first();
        assertEquals(1, asked);
        app.getUserDataManager().addFriend(ann.id, eve, asked);

        TestHost.logIn("eve", "secret5");
        int accepted = service.addFriend(eve, ann.id).toBlocking().first();
        assertEquals(3, accepted);
        List<User> friends = new CopyOnWriteArrayList<>();
        app.getUserDataManager().getUserObservable().subscribe(friends::add);
        app.getUserDataManager().addFriend(eve, ann.id, accepted);
        TestHost.await(() -> !friends.isEmpty());
        assertEquals(ann.id, friends.get(0).id);
        assertEquals(3, friends.get(0).friendshipStatus);

        TestHost.logIn("ann", "secret1");
        boolean[] refreshed = {false};
        new FriendModel(ann.id, app.getMainDatabase(), service, app.getUserDataManager())
                .getRefreshObservable().subscribe(done -> refreshed[0] = true);
        TestHost.await(() -> refreshed[0]);
        List<User> annsFriends = app.getMainDatabase().queryFriends().toBlocking().first();
        assertTrue(annsFriends.stream().anyMatch(user -> user.id.equals(eve) && user.friendshipStatus == 3));
    }
}
