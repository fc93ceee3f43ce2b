/*
 * Supplies a ViewPager with one PostFragment per post in list, each built with listId.
 * instantiateItem and destroyItem keep fragmentsMap in step with the pages the pager holds, and
 * getFragment reads that map, returning null for a position with no live page.
 */
package com.brararen.deeme.post.pager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.brararen.deeme.models.Post;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One PostFragment a post. Live pages are tracked by position so the current one can be reached;
 * POSITION_NONE rebuilds them on every data change.
 */
public class PostsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Keyed by page position; an entry exists only between instantiateItem and destroyItem for
     * that position.
     */
    private final ConcurrentMap<Integer, PostFragment> fragmentsMap = new ConcurrentHashMap<>();
    private final String listId;
    private List<Post> list;

    public PostsPagerAdapter(FragmentManager fragmentManager, String listId) {
        super(fragmentManager);
        this.listId = listId;
    }

    public void setData(List<Post> list) {
        // Does not notify; the pager sees the new list only after notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public PostFragment getItem(int position) {
        // The base instantiateItem calls this only when it holds no fragment for the position, so
        // list must be set by then.
        return PostFragment.newInstance(list.get(position), listId);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PostFragment fragment = (PostFragment) super.instantiateItem(container, position);
        // Records the fragment whether it is new or reused, replacing any older entry at that
        // position.
        fragmentsMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentsMap.remove(position);
    }

    public PostFragment getFragment(int position) {
        return fragmentsMap.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so each notify destroys and recreates all live pages.
        return POSITION_NONE;
    }
}
