/*
 * Shared row click handler for a BaseItemAdapter. It passes each click's position and id to the
 * adapter's childClickListener and drops the click while that listener is null.
 */
package com.telnevio.core.view.grouprecyclerview;

class ChildClickForwarder extends BaseItemAdapter.ChildClickListener {

    final BaseItemAdapter adapter;

    ChildClickForwarder(BaseItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChildClick(int position, long id) {
        if (adapter.childClickListener != null) {
            adapter.childClickListener.onChildClick(position, id);
        }
    }
}
