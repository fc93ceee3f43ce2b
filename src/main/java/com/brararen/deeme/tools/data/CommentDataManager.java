/*
 * Serves a post's comments by using the local database as a page cache and the remote service as
 * the source. Reads go to the database first. Server pages are stamped with paging and author
 * data, written through updateDatabase, and then read back from the database, so server paths
 * return stored rows rather than the raw response. The database's last page number is shared by
 * reads of the newest page and by creation of new local comments, which are filed onto that page.
 * Status changes and edits write straight to the database.
 */
package com.brararen.deeme.tools.data;

import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;

import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

public class CommentDataManager {
    private final IDeemeDatabase database;
    private final DeemeService deemeService;

    public CommentDataManager(IDeemeDatabase database, DeemeService deemeService) {
        this.database = database;
        this.deemeService = deemeService;
    }

    public Observable<Long> getLastCommentPageNumber(final UUID postId) {
        return database.queryLastCommentsPageNumber(postId);
    }

    /**
     * Emits up to two pages in order: first the cached newest page, then the newest page re-read
     * from the database after the download is stored. concat starts the server request only after
     * the database observable completes. Any server error is swallowed, so the stream still
     * completes with just the cached page.
     */
    public Observable<PagedItems<Comment>> getLastCommentsPage(final UUID postId, final long itemsPerPage) {
        return Observable.concat(getLastCommentsFromDatabase(postId, itemsPerPage), getLastCommentsFromServer(postId)
                .onErrorResumeNext(Observable.<PagedItems<Comment>>empty()));
    }

    /**
     * The page number emitted by the database becomes the page to query. The caller's itemsPerPage
     * is copied into the result unchanged, not counted from the list.
     */
    private Observable<PagedItems<Comment>> getLastCommentsFromDatabase(final UUID postId, final long itemsPerPage) {
        return getLastCommentPageNumber(postId)
                .flatMap(new Func1<Long, Observable<PagedItems<Comment>>>() {
                    @Override
                    public Observable<PagedItems<Comment>> call(final Long page) {
                        return database.queryCommentsPage(page, postId)
                                .map(new Func1<List<Comment>, PagedItems<Comment>>() {
                                    @Override
                                    public PagedItems<Comment> call(List<Comment> comments) {
                                        PagedItems<Comment> items = new PagedItems<>();
                                        items.items = comments;
                                        items.page = page;
                                        items.itemsPerPage = itemsPerPage;
                                        return items;
                                    }
                                });
                    }
                });
    }

    /**
     * The server's itemsPerPage is carried through updateDatabase and used for the re-read. The
     * page is chosen again from the database's last page number, not from the server's page field.
     */
    private Observable<PagedItems<Comment>> getLastCommentsFromServer(final UUID postId) {
        return deemeService.getLastComments(postId)
                .flatMap(new Func1<PagedItems<Comment>, Observable<PagedItems<Comment>>>() {
                    @Override
                    public Observable<PagedItems<Comment>> call(PagedItems<Comment> comments) {
                        return updateDatabase(comments);
                    }
                })
                .flatMap(new Func1<PagedItems<Comment>, Observable<PagedItems<Comment>>>() {
                    @Override
                    public Observable<PagedItems<Comment>> call(PagedItems<Comment> commentPagedItems) {
                        return getLastCommentsFromDatabase(postId, commentPagedItems.itemsPerPage);
                    }
                });
    }

    public Observable<PagedItems<Comment>> getCommentsPage(final UUID postId, final long page, final long itemsPerPage) {
        return getCommentsPageOrDownload(postId, page, itemsPerPage);
    }

    /**
     * Serves the page from the database only when the number of confirmed comments equals
     * itemsPerPage; otherwise the whole page is downloaded. Example: with itemsPerPage 20, a
     * cached page of 20 confirmed comments is returned as is. Twenty rows with one unconfirmed
     * comment, or 15 confirmed rows, trigger a server fetch.
     */
    private Observable<PagedItems<Comment>> getCommentsPageOrDownload(final UUID postId, final long page, final long itemsPerPage) {
        return database.queryCommentsPage(page, postId)
                .flatMap(new Func1<List<Comment>, Observable<PagedItems<Comment>>>() {
                    @Override
                    public Observable<PagedItems<Comment>> call(List<Comment> comments) {
                        Observable<PagedItems<Comment>> results;
                        if (!isPageConfirmed(comments, itemsPerPage))
                            results = getCommentsFromServer(postId, page);
                        else {
                            PagedItems<Comment> pagedItems = new PagedItems<>();
                            pagedItems.items = comments;
                            pagedItems.page = page;
                            results = Observable.just(pagedItems);
                        }
                        return results;
                    }
                });
    }

    /**
     * After the download is stored, the server's list is discarded and the page is read again from
     * the database. The result therefore holds whatever the database stores for that page and
     * post.
     */
    private Observable<PagedItems<Comment>> getCommentsFromServer(final UUID postId, final long page) {
        return deemeService.getComments(postId, page)
                .flatMap(new Func1<PagedItems<Comment>, Observable<PagedItems<Comment>>>() {
                    @Override
                    public Observable<PagedItems<Comment>> call(PagedItems<Comment> comments) {
                        return updateDatabase(comments);
                    }
                })
                .flatMap(new Func1<PagedItems<Comment>, Observable<List<Comment>>>() {
                    @Override
                    public Observable<List<Comment>> call(PagedItems<Comment> commentPagedItems) {
                        return database.queryCommentsPage(page, postId);
                    }
                })
                .map(new Func1<List<Comment>, PagedItems<Comment>>() {
                    @Override
                    public PagedItems<Comment> call(List<Comment> comments) {
                        PagedItems<Comment> pagedItems = new PagedItems<>();
                        pagedItems.items = comments;
                        pagedItems.page = page;
                        return pagedItems;
                    }
                });
    }

    /**
     * Wraps the rows returned by the write with the download's page and itemsPerPage, so later
     * steps keep the paging values.
     */
    private Observable<PagedItems<Comment>> updateDatabase(final PagedItems<Comment> items) {
        List<Comment> commentList = getPagedReversedList(items);
        return database.createOrUpdateComments(commentList).map(new Func1<List<Comment>, PagedItems<Comment>>() {
            @Override
            public PagedItems<Comment> call(List<Comment> comments) {
                PagedItems<Comment> pagedItems = new PagedItems<>();
                pagedItems.items = comments;
                pagedItems.page = items.page;
                pagedItems.itemsPerPage = items.itemsPerPage;
                return pagedItems;
            }
        });
    }

    /**
     * Mutates the downloaded comments in place and returns the same list in server order. Each
     * comment gets the download's page, confirmed set to true and status 1. It also gets an author
     * holding only the owner id, and createdAt parsed from the server's created string.
     */
    private List<Comment> getPagedReversedList(final PagedItems<Comment> comments) {
        for (Comment comment : comments.items) {
            comment.page = comments.page;
            comment.confirmed = true;
            comment.author = new User();
            comment.author.id = comment.ownerId;
            comment.status = 1;
            comment.createdAt = Utils.stringToMillis(comment.created);
        }
        return comments.items;
    }

    /**
     * True only when the confirmed count equals itemsPerPage exactly. An empty list passes only if
     * itemsPerPage is 0, and more confirmed rows than itemsPerPage also fail.
     */
    private boolean isPageConfirmed(List<Comment> comments, long itemsPerPage) {
        long confirmedCount = 0;
        for (Comment comment : comments) {
            if(comment.confirmed) confirmedCount++;
        }
        return itemsPerPage == confirmedCount;
    }

    /**
     * The page number is read before the write so the new comment is filed on the current last
     * page. The passed comment object itself is modified.
     */
    public Observable<Comment> createAndSetPageNumber(final Comment comment) {
        return getLastCommentPageNumber(comment.postId)
                .flatMap(new Func1<Long, Observable<Comment>>() {
                    @Override
                    public Observable<Comment> call(Long lastPageNumber) {
                        comment.page = lastPageNumber;
                        return database.createOrUpdate(comment);
                    }
                });
    }

    /**
     * Sets the status on the passed object and persists it. It then re-reads the comment by the id
     * from the write, so the caller gets the database's copy.
     */
    public Observable<Comment> updateStatus(final Comment comment, int status) {
        comment.status = status;
        return updateStatus(comment)
                .flatMap(new Func1<Comment, Observable<Comment>>() {
                    @Override
                    public Observable<Comment> call(Comment updatedComment) {
                        return getComment(updatedComment.id);
                    }
                });
    }

    public Observable<Comment> updateStatus(Comment comment) {
        return database.updateStatus(comment);
    }

    public Observable<Comment> getComment(long commentId) {
        return database.queryComment(commentId);
    }

    /**
     * Builds a local comment with status 0, unlike downloaded comments, which get status 1. It
     * also gets a random clientMessageId, and confirmed is left untouched here.
     */
    public Observable<Comment> create(User user, UUID postId, String comment) {
        Comment newComment = new Comment();
        newComment.ownerId = user.id;
        newComment.author = user;
        newComment.text = comment;
        newComment.postId = postId;
        newComment.createdAt = System.currentTimeMillis();
        newComment.clientMessageId = UUID.randomUUID();
        newComment.status = 0;
        return createAndSetPageNumber(newComment);
    }

    public Observable<Void> delete(long commentId) {
        return database.deleteComment(commentId);
    }

    public Observable<Comment> update(Comment comment) {
        return database.createOrUpdate(comment);
    }
}
