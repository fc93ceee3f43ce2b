/*
 * Hosts the posts list for one user or group, identified by a UUID and a type passed as intent
 * extras. onCreate checks the type and adds the list fragment only on first creation, because
 * after recreation the fragment manager restores it. onPostCreate enables up navigation and sets
 * the action bar title from the user record queried by that id. The fab starts post creation with
 * the id.
 */
package com.brararen.deeme.post.list;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.SimpleSubscriber;

import java.util.ArrayList;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;

public class PostsListActivity extends BaseActivity {
  public static final String EXTRA_ID = "com.brararen.deeme.extra.id";
  public static final String EXTRA_ID_TYPE = "com.brararen.deeme.extra.type";
  public static final int TYPE_USER = 1;
  public static final int TYPE_GROUP = 2;

  private UUID id;
  private int type;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_posts_list);

    id = (UUID) getIntent().getSerializableExtra(EXTRA_ID);
    type = getIntent().getIntExtra(EXTRA_ID_TYPE, -1);

    // A missing type extra gives -1, and only that value is rejected. Any other value passes, and
    // startCamera treats every non-user type as a group.
    if (type == -1) {
      throw new IllegalArgumentException("unknown list type");
    }

    if (savedInstanceState == null) {
      replaceFragment(R.id.content, PostsListFragment.getInstance(id, type), false);
    }
  }

  @Override public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    //set title
    getBaseApplication().getMainDatabase().queryUser(id)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(new SimpleSubscriber<User>() {
        // Query failures go to the application's error reporting; the title simply stays
        // unchanged.
        @Override public void onError(Throwable error) {
          getBaseApplication().sendError(error);
        }

        @Override public void onNext(User user) {
          // Without a matching user or an action bar, the default title is kept.
          if (user != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(user.screenName);
          }
        }
      });
  }

  @OnClick(R.id.fab) public void startCamera() {
    ArrayList<UUID> selected = new ArrayList<>();
    selected.add(id);

    Intent intent;
    // For example, TYPE_USER sends the list [id] first and an empty list second; any other type
    // sends the empty list first and [id] second.
    if (type == TYPE_USER) {
      intent = ActivityLaunchUtils.getPostCreateActivityIntent(this, selected, new ArrayList<UUID>());
    } else {
      intent = ActivityLaunchUtils.getPostCreateActivityIntent(this, new ArrayList<UUID>(), selected);
    }

    startActivity(intent);
  }
}
