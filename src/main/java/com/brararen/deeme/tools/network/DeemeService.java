/*
 * Declares the Retrofit interface for the authorized API, which LogInUtils gets from
 * AuthorizedNetworkManager. Each method maps to one HTTP call whose path segments, query
 * parameters and body come from its annotated arguments. Methods that return an Observable send
 * their request when subscribed. Void methods with a trailing Callback run asynchronously and
 * report to that callback. Lists are paged either by a numeric _page or by a last_id and
 * last_created cursor, and DeemeServiceWrapper builds several of the Map bodies taken here.
 */
package com.brararen.deeme.tools.network;

import com.brararen.deeme.explore.lists.network.ContactPhones;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.UnseenPost;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.PostUploadResponse;
import com.brararen.deeme.models.network.Preference;
import com.brararen.deeme.models.network.TopFriendsResponse;
import com.brararen.deeme.models.network.UnseenCount;
import com.brararen.deeme.notifications.entities.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedOutput;

import rx.Observable;

public interface DeemeService {

    /**
     * Form-encoded, so the like argument travels as a value= field in the request body; the Void
     * observable only signals completion or error.
     */
    @FormUrlEncoded
    @POST("/api/v1/posts/{post_id}/actions/like")
    Observable<Void>like(@Path("post_id") UUID postId, @Field("value") String like);

    /**
     * Uses the same path as like, but with DELETE and no body.
     */
    @DELETE("/api/v1/posts/{post_id}/actions/like")
    Observable<Void>unlike(@Path("post_id") UUID postId);

    /**
     * _page is a page number here, while getLastComments asks for the final page instead.
     */
    @GET("/api/v1/posts/{post}/comments")
    Observable<PagedItems<Comment>> getComments(@Path("post") UUID postId, @Query("_page") long page);

    /**
     * The query string is fixed inside the path, so _page is always the literal last and no page
     * argument is taken.
     */
    @GET("/api/v1/posts/{post}/comments?_page=last")
    Observable<PagedItems<Comment>>getLastComments(@Path("post") UUID postId);

    @GET("/api/v1/posts/{post-id}")
    Observable<Post> getPost(@Path("post-id") UUID postId);

    @GET("/api/v1/broadcasts")
    Observable<PagedItems<Post>> getFriendsBroadcasts(@Query("_page")long page);

    /**
     * The Token is written into the request body by the adapter's converter.
     */
    @POST("/api/v1/profiles/{profile}/notification-tokens")
    Observable<Void> addToken(@Path("profile") UUID profileId, @Body Token token);

    /**
     * Returns the raw Response rather than a decoded model; the next overload hits the same
     * endpoint but reports through a Callback.
     */
    @DELETE("/api/v1/profiles/{profile}/friends/{friend}")
    Observable<Response>deleteUser(@Path("profile") UUID profile, @Path("friend") UUID friend);

    @DELETE("/api/v1/profiles/{profile}/friends/{friend}")
    void deleteUser(@Path("profile") UUID profile, @Path("friend") UUID friend, Callback<Response> cb);

    @DELETE("/api/v1/posts/{post_id}")
    Observable<Void>deletePost(@Path("post_id") UUID postId);

    @DELETE("/api/v1/broadcasts/{post_id}")
    Observable<Void>deleteBroadcast(@Path("post_id") UUID postId);

    @POST("/api/v1/posts")
    Observable<PostUploadResponse> post(@Body Post post);

    /**
     * Combines numeric paging with a _keywords filter, and a null key drops that parameter from
     * the URL.
     */
    @GET("/api/v1/profiles")
    Observable<PagedItems<User>> search(@Query("_page") long page, @Query("_keywords") String key);

    @GET("/api/v1/profiles/{profile_id}/friends")
    Observable<PagedItems<User>> getUserFriends(@Path("profile_id") UUID userId, @Query("_page") long page);

    /**
     * Each id becomes its own id[] query parameter, so ten ids give ten repeated id[]= pairs; the
     * result is a plain list, not paged.
     */
    @GET("/api/v1/imports/facebook/actions/import")
    Observable<List<User>> getFacebookFriends(@Query("id[]") List<String> ids);

    /**
     * Sends the phone numbers in a POST body while still paging the results with _page.
     */
    @POST("/api/v1/imports/phones/actions/import")
    Observable<PagedItems<User>> getContactsFriends(@Body ContactPhones phones, @Query("_page") long page);

    @GET("/api/v1/profiles/{profile}/suggested-friends")
    Observable<PagedItems<User>> getSuggestedFriends(@Path("profile") UUID userId, @Query("_page") long page);

    /**
     * The body map comes from DeemeServiceWrapper.addFriend with a friend key, and that method
     * reads friendshipStatus from the response map.
     */
    @POST("/api/v1/profiles/{profile_id}/friends")
    Observable<Map<String, Integer>> addFriend(@Path("profile_id") UUID userId, @Body Map body);

    /**
     * Same endpoint as getUserProfile(UUID); both decode a User.
     */
    @GET("/api/v1/profiles/{user_id}")
    Observable<User>getUser(@Path("user_id") UUID userId);
    
    /**
     * Pages by cursor rather than by number: last_id and last_created are sent as given, and a
     * null value omits that parameter from the URL.
     */
    @GET("/api/v1/profiles/{profile_id}/posts")
    Observable<PagedItems<Post>> getUserPosts(@Path("profile_id") UUID userId, @Query("last_id") UUID lastId, @Query("last_created") String lastCreated);

    /**
     * Same cursor scheme as getUserPosts, under a group path.
     */
    @GET("/api/v1/groups/{group_id}/posts")
    Observable<PagedItems<Post>> getGroupPosts(@Path("group_id") UUID groupId, @Query("last_id") UUID lastId, @Query("last_created") String lastCreated);
    
    @GET("/api/v1/profiles/{profile_id}/broadcasts")
    Observable<PagedItems<Post>> getUserBroadcasts(@Path("profile_id") UUID userId, @Query("_page") long page);

    @GET("/api/v1/popular-broadcasts")
    Observable<PagedItems<Post>> getStaffPicksBroadcasts(@Query("_page")long page);

    @GET("/api/v1/posts/{post_id}/likers")
    Observable<PagedItems<User>> getLikers(@Path("post_id") UUID postId, @Query("_page") long page);

    @GET("/api/v1/profiles/{profile_id}/top")
    Observable<TopFriendsResponse> getTopFriends(@Path("profile_id") UUID userId);

    @GET("/api/v1/featured-profiles")
    Observable<PagedItems<User>> getFeaturedUsers(@Query("_page") long page);

    @GET("/api/v1/profiles/{profile}/groups")
    Observable<PagedItems<Group>> getUserGroups(@Path("profile") UUID userId, @Query("_page") long page);

    /**
     * Overloaded with the next method on the same path: this one pages by _page, the other filters
     * by a last_read_at string.
     */
    @GET("/api/v1/profiles/{profile}/unseen-posts")
    Observable<PagedItems<UnseenPost>> getUnseenPosts(@Path("profile") UUID userId, @Query("_page") long page);

    @GET("/api/v1/profiles/{profile}/unseen-posts")
    Observable<PagedItems<UnseenPost>> getUnseenPosts(@Path("profile") UUID userId, @Query("last_read_at") String last_read_at);

    @GET("/api/v1/groups/{group}/members")
    Observable<PagedItems<User>> getGroupUsers(@Path("group") UUID groupId, @Query("_page") long page);

    /**
     * DELETE on a single member path under the group, with groupId and userId filling the two
     * segments.
     */
    @DELETE("/api/v1/groups/{group_id}/members/{user_id}")
    Observable<Void> deleteGroup(@Path("group_id") UUID groupId, @Path("user_id") UUID userId);

    /**
     * DeemeServiceWrapper.connectToFacebook fills the body map with facebookId and
     * facebookAccessToken.
     */
    @POST("/api/v1/profiles/{profile_id}/actions/link-facebook")
    void connectToFacebook(@Path("profile_id") UUID userId, @Body HashMap<String,String> body, Callback<Response> cb);

    /**
     * TypedOutput bodies skip the converter and are sent as-is, so the caller's MIME type becomes
     * the content type; the next method is the Observable form of the same upload.
     */
    @POST("/api/v1/assets/post/images")
    void uploadImage(@Body TypedOutput image, Callback<Media> cb);

    @POST("/api/v1/assets/post/images")
    Observable<Media> uploadImage(@Body TypedOutput image);

    @POST("/api/v1/assets/post/videos")
    Observable<Media> uploadVideo(@Body TypedOutput video);

    @POST("/api/v1/assets/profile/images")
    void uploadProfileImage(@Body TypedOutput image, Callback<Media> cb);

    @POST("/api/v1/confirmations/phonenumber/actions/send")
    void sendConfirmationCode(@Body HashMap<String, String> body, Callback<Response> cb);

    @POST("/api/v1/profiles/{profile}/groups")
    Observable<Group> createGroup(@Path("profile") UUID userId, @Body Map body);

    @POST("/api/v1/groups/{group}/members")
    Observable<Void> addUsersToGroup(@Path("group") UUID groupId, @Body Map body);

    @GET("/api/v1/profiles/{profile_id}/suggested-mentions")
    Observable<List<User>> nameMentions(@Path("profile_id") UUID userId, @Query("_keyword") String name);

    @PATCH("/api/v1/groups/{group_id}")
    Observable<Void> renameGroup(@Path("group_id") UUID groupId, @Body Map body);
    
    @PATCH("/api/v1/profiles/{profile_id}")
    void saveUserProfile(@Path("profile_id") UUID userId, @Body HashMap<String, String> body, Callback<User> cb);

    /**
     * friends[] repeats once per UUID, so a list of three ids adds three friends[] pairs.
     */
    @GET("/api/v1/profiles/{profile}/unseen-posts-counts/friends")
    Observable<List<UnseenCount>> getUsersUnseenCount(@Path("profile") UUID profile, @Query("friends[]") List<UUID> friends);

    @GET("/api/v1/profiles/{profile}/notifications")
    Observable<PagedItems<Notification>> getNotifications(@Path("profile") UUID userId, @Query("_page") long page);

    @DELETE("/api/v1/notifications/{notification_id}")
    Observable<Void> deleteNotification(@Path("notification_id") UUID notificationId);

    /**
     * Fixed _page=last, as in getLastComments.
     */
    @GET("/api/v1/profiles/{profile}/notifications?_page=last")
    Observable<PagedItems<Notification>> getLastNotifications(@Path("profile") UUID userId);

    @GET("/api/v1/profiles/{profile}/unseen-posts-counts/groups")
    Observable<List<UnseenCount>> getGroupsUnseenCount(@Path("profile") UUID profile, @Query("groups[]") List<UUID> groups);

    /**
     * Callback form only; ArrayList<Preference> is the type the response is decoded into.
     */
    @GET("/api/v1/profiles/{profile_id}/settings")
    void getUserSettings(@Path("profile_id") UUID userId, Callback<ArrayList<Preference>> cb);

    /**
     * Sets one setting: its name goes in the path and its value goes in a form field, unlike
     * saveUserSettings, which PUTs a list of maps as the body.
     */
    @FormUrlEncoded
    @PUT("/api/v1/profiles/{user}/settings/{setting}")
    void saveUserSetting(@Path("user") UUID user, @Path("setting") String setting, @Field("value") String value, Callback<Response> cb);

    @PUT("/api/v1/profiles/{profile_id}/settings")
    Observable<Void> saveUserSettings(@Path("profile_id") UUID userId, @Body List<HashMap<String, String>> body);

    /**
     * DeemeServiceWrapper.changePassword sets the body keys.
     */
    @POST("/api/v1/profiles/{profile_id}/actions/change-password")
    Observable<Void> changePassword(@Path("profile_id") UUID userId, @Body Map<String, String> body);

    @GET("/api/v1/profiles/{profile_id}")
    Observable<User> getUserProfile(@Path("profile_id") UUID userId);

    /**
     * The String overload lets the path segment be any identifier text instead of a UUID.
     */
    @GET("/api/v1/profiles/{profile_id}")
    Observable<User> getUserProfile(@Path("profile_id") String id);

    @GET("/api/v1/icons")
    Observable<List<Icon>> getIcons();

    @GET("/api/v1/icons/{icon_id}")
    Observable<Icon> getIcon(@Path("icon_id") UUID iconId);

    /**
     * Icon packs are paged, while getIcons and getFonts return whole lists.
     */
    @GET("/api/v1/icon-packages")
    Observable<PagedItems<IconPack>> getIconPack(@Query("_page") long page);

    @GET("/api/v1/fonts")
    Observable<List<Font>> getFonts();

    /**
     * Uses the singular font path with a name rather than an id.
     */
    @GET("/api/v1/font/{font_name}")
    Observable<Font> getFont(@Path("font_name") String fontName);

    /**
     * Callback form used by LogInUtils.onLoginTokenReceived, where the path segment is the login
     * identifier or the Facebook id.
     */
    @GET("/api/v1/profiles/{profile_id}")
    void getUserProfile(@Path("profile_id") String id, Callback<User> cb);

}
