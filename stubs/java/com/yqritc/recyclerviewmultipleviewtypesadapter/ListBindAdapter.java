// Stand-in for the unserved recyclerview-multiple-viewtypes-adapter library: binders laid out one
// after another in the order added; a binder's index in the list is its view type.
package com.yqritc.recyclerviewmultipleviewtypesadapter;

import java.util.ArrayList;
import java.util.List;

public class ListBindAdapter extends DataBindAdapter {

    private final List<DataBinder> binders = new ArrayList<>();

    public void addBinder(DataBinder binder) {
        binders.add(binder);
    }

    public List<DataBinder> getBinderList() {
        return binders;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (DataBinder binder : binders) {
            count += binder.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int i = 0;
        while (position >= binders.get(i).getItemCount()) {
            position -= binders.get(i).getItemCount();
            i++;
        }
        return i;
    }

    @Override
    public int getBinderPosition(int position) {
        int viewType = getItemViewType(position);
        for (int i = 0; i < viewType; i++) {
            position -= binders.get(i).getItemCount();
        }
        return position;
    }

    @Override
    protected DataBinder getDataBinder(int viewType) {
        return binders.get(viewType);
    }

    @Override
    protected int getPosition(DataBinder binder, int binderPosition) {
        int position = binderPosition;
        int index = binders.indexOf(binder);
        for (int i = 0; i < index; i++) {
            position += binders.get(i).getItemCount();
        }
        return position;
    }
}
