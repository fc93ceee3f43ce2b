/*
 * Adapter whose rows are the items of its binders joined end to end in binder-list order, with
 * stable ids taken from each binder's getItemId.
 */
package com.brararen.deeme.binders;

import com.yqritc.recyclerviewmultipleviewtypesadapter.ListBindAdapter;

public class ItemListBindAdapter extends ListBindAdapter {

    public ItemListBindAdapter() {
        // Stable ids must be declared before the adapter has observers, which is why this happens
        // in the constructor.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Walks the binders, subtracting each count. With counts 3 and 5, position 4 skips the
        // first binder (4 - 3 = 1) and stops at the second with local position 1.
        int realPosition = position;
        AbstractItemBinder binder = null;

        for (int i = 0; i < getBinderList().size(); i++) {
            binder = (AbstractItemBinder) getBinderList().get(i);
            int count = binder.getItemCount();
            if (realPosition - count < 0) {
                break;
            }
            realPosition -= count;
        }

        // An empty binder list gives -1.
        return binder == null ? -1 : binder.getItemId(realPosition);
    }

    /**
     * position is an index into the binder list, not an adapter row.
     */
    public AbstractItemBinder getBinder(int position) {
        return (AbstractItemBinder) getBinderList().get(position);
    }

    public AbstractItemBinder getBinderAtPosition(int position) {
        int realPosition = position;
        AbstractItemBinder binder = null;

        for (int i = 0; i < getBinderList().size(); i++) {
            binder = (AbstractItemBinder) getBinderList().get(i);
            int count = binder.getItemCount();
            if ((realPosition - count) < 0) {
                break;
            }
            realPosition -= count;
        }
        // Null when there are no binders.
        return binder;
    }
}
