/*
 * A reusable list page: the subclass fills arrayList in refreshList, which runs on each onResume,
 * and ItemAdapter draws one row per entry. The add, edit and delete buttons and a tap on a row
 * only call the hooks, which leaves the subclass to change its own data and the rows. A drag works
 * differently, because the touch helper moves the entry in arrayList first and then calls onMove
 * with the same two positions. Subclasses set configChanged after an edit, and onPause then saves
 * the configuration once.
 */
package com.rscja.infowedge.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rscja.infowedge.R;
import com.rscja.infowedge.utils.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list with an add button; each row has a delete button, a drag handle and, when the list
 * is editable, an edit button. The subclass keeps its data in step through the hooks.
 */
public abstract class ListFragment extends Fragment {

    /**
     * Only decides whether rows show the edit button.
     */
    private final boolean editable;
    private final int titleStringRes;

    /**
     * Shared with subclasses, which must keep it in the same order as their own data, because the
     * hooks and findItem work by position.
     */
    List<Object> arrayList = new ArrayList<>();
    RecyclerView.Adapter<ItemViewHolder> arrayAdapter = new ItemAdapter();
    boolean configChanged = false;

    private RecyclerView recyclerView;
    /**
     * Drag is allowed up or down only. The swipe directions are 0, so rows are never swiped away
     * and onSwiped stays empty.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            // arrayList changes before the adapter is told, so the rows redraw from the new order,
            // and the subclass hook then repeats the move on its data. A drag over several rows
            // arrives as one move per row passed.
            arrayList.add(toPosition, arrayList.remove(fromPosition));
            arrayAdapter.notifyItemMoved(fromPosition, toPosition);
            ListFragment.this.onMove(fromPosition, toPosition);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Drags start only from the handle's touch listener in onBindViewHolder.
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    });

    public ListFragment(boolean editable, int titleStringRes) {
        this.editable = editable;
        this.titleStringRes = titleStringRes;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(titleStringRes);
        view.findViewById(R.id.imageButtonAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdd();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list sits under the preferences in the screen's scroll view, so it does not scroll itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(arrayAdapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made on other pages.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves at most once per pause, however many edits were made, then clears the flag so that
        // a return without changes saves nothing.
        if (configChanged) {
            ConfigUtils.saveToFile();
            configChanged = false;
        }
    }

    abstract void refreshList();

    void onAdd() {
    }

    void onMove(int fromPosition, int toPosition) {
    }

    void onEdit(Object item, String title) {
    }

    void onDelete(Object item, String title) {
    }

    void onClick(Object item, String title) {
    }

    /**
     * The text of a row; items whose text is not their toString override it.
     */
    String getItemTitle(Object item) {
        return item.toString();
    }

    /**
     * Makes the list as tall as all its rows.
     */
    void refreshRecyclerViewHeight() {
        // Null until onCreateView has run.
        if (recyclerView == null)
            return;
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Setting the params again makes the view measure anew, so a list that does not scroll
        // itself grows or shrinks with its rows after items change.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        recyclerView.setLayoutParams(params);
    }

    /**
     * The index of this very item (not of an equal one), or -1.
     */
    int findItem(Object item) {
        for (int i = 0; i < arrayList.size(); i++) {
            // Compares with ==, so two equal items in the list are still told apart.
            if (arrayList.get(i) == item)
                return i;
        }
        return -1;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final View edit;
        final View delete;
        final View drag;

        ItemViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.textView);
            edit = view.findViewById(R.id.imageButtonEdit);
            delete = view.findViewById(R.id.imageButtonDelete);
            drag = view.findViewById(R.id.imageButtonDrag);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_layout, parent, false));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
            // Item and title are captured at bind time, and a click passes them even if the row
            // has moved since; subclasses that need the position look it up with findItem.
            final Object item = arrayList.get(position);
            final String title = getItemTitle(item);
            holder.textView.setText(title);
            holder.edit.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListFragment.this.onClick(item, title);
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEdit(item, title);
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete(item, title);
                }
            });
            holder.drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        // Pressing the handle starts the drag at once, in place of the disabled
                        // long press.
                        itemTouchHelper.startDrag(holder);
                    }
                    // Returning false leaves the touch unconsumed.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }
}
