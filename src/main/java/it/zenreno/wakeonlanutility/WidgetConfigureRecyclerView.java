/*
 * Backs the RecyclerView of chosen hosts on the grid-widget configuration screen. It holds the
 * CustomWolDataModel rows in a list, fires the matching RecyclerView notification after each
 * change, and binds host, MAC, IP and port into WidgetConfigGridActivity.TestViewHolder rows. Each
 * bound row gets a myOnDragListener. Dropping onto a row inserts either the dragged model or every
 * checked entry of the WidgetConfigureListView adapter at that row, and skips hosts already
 * present by the four-field match of getIndexFromItems. Reordering and the A–Z and Z–A sorts
 * rewrite the same list in place. Most mutators catch RuntimeException and only print the stack
 * trace, so a bad index leaves the list unchanged rather than crashing.
 */
package it.zenreno.wakeonlanutility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetConfigureRecyclerView extends RecyclerView.Adapter
{
    /**
     * getItemCount and onBindViewHolder read this list directly; it is public, so outside code
     * that changes it must also call a notify method itself.
     */
    public final List<CustomWolDataModel> items;
    @SuppressLint("StaticFieldLeak")
    public static Context context;

    public WidgetConfigureRecyclerView(Context con)
    {
        context = con;
        items = new ArrayList<>();
    }

    public void addItem(CustomWolDataModel item)
    {
        try {

            // Appends without the duplicate check that addItemPosition uses, so the same host can
            // appear twice through this path.
            items.add(item);
            notifyItemInserted(items.size()-1);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void addItemPosition(CustomWolDataModel item, int position)
    {
        try {

            // Inserts only when no row already has the same host, MAC, IP and port. An
            // out-of-range position makes items.add throw IndexOutOfBoundsException, which the
            // catch logs, leaving the list untouched.
            if (getIndexFromItems(item) == -1)
            {
                items.add(position, item);
                MyDebug.Log_d("__addItemPosition__", "items: " + items.toString() + "  position = " + position);
                notifyItemInserted(position);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void changeItem (CustomWolDataModel item, int position)
    {
        // Negative positions are ignored; a position at or past the end throws inside the try and
        // is only logged.
        if (position < 0)
        {
            return;
        }

        try {

            items.set(position, item);
            // Rebinds every row, not just the changed one.
            notifyDataSetChanged();

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void clearAll()
    {
        try {

            // The size is taken before clear so the removal notice covers every old row; on an
            // empty list it reports a range of zero.
            int oldSize = items.size();
            items.clear();
            notifyItemRangeRemoved(0, oldSize);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void remove (int position)
    {
        try
        {
            // An invalid position throws here, and the catch skips the removal.
            CustomWolDataModel item = items.get(position);

            MyDebug.Log_d("__RECYCLER_ITEM_REMOVED__", position + " - item = " + item);

            if (items.contains(item))
            {
                items.remove(position);
                notifyItemRemoved(position);
                MyDebug.Log_d("__RECYCLER_ITEM_REMOVED_2__", String.valueOf(position));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public CustomWolDataModel getStrItem(int position) {

        // Returns null when the position is out of range, since the exception is caught and item
        // keeps its initial value.
        CustomWolDataModel item = null;

        try {

            item = items.get(position);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return item;
    }

    // Index of the item with the same host, MAC, IP and port, or -1
    public int getIndexFromItems(CustomWolDataModel item)
    {
        try
        {
            for (int i = 0; i < items.size(); i++)
            {
                CustomWolDataModel ris = items.get(i);

                if (ris.getHost().equalsIgnoreCase(item.getHost()) && ris.getMac().equalsIgnoreCase(item.getMac()) &&
                        ris.getIP().equalsIgnoreCase(item.getIP()) && ris.getPort().equalsIgnoreCase(item.getPort()))
                {
                    return i;
                }

            }

        } catch (RuntimeException e) {
            // Any RuntimeException during the scan, such as one from a null field, is logged and
            // the method falls through to -1, the same result as no match.
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored, so all rows use the same holder.
        return new WidgetConfigGridActivity.TestViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        final WidgetConfigGridActivity.TestViewHolder holder = (WidgetConfigGridActivity.TestViewHolder) viewHolder;

        final CustomWolDataModel currentItem = items.get(i);

        holder.titleTextView1.setVisibility(View.VISIBLE);
        holder.titleTextView1.setText(currentItem.getHost());
        holder.titleTextView1.setTextColor(WidgetConfigGridActivity.defaultTextColor);

        holder.titleTextView2.setVisibility(View.VISIBLE);
        holder.titleTextView2.setText(currentItem.getMac());
        holder.titleTextView2.setTextColor(WidgetConfigGridActivity.defaultTextColor);

        holder.titleTextView3.setVisibility(View.VISIBLE);
        holder.titleTextView3.setText(currentItem.getIP());
        holder.titleTextView3.setTextColor(WidgetConfigGridActivity.defaultTextColor);

        holder.titleTextView4.setVisibility(View.VISIBLE);
        holder.titleTextView4.setText(currentItem.getPort());
        holder.titleTextView4.setTextColor(WidgetConfigGridActivity.defaultTextColor);

        // Goes two parents up from the first text view to reach the row view, so this depends on
        // the row layout nesting the text views two levels deep.
        View itemView = (View) holder.titleTextView1.getParent().getParent();

        if (itemView != null)
        {
            // A new listener is attached on each bind and replaces the one from the row's previous
            // binding.
            itemView.setOnDragListener(new myOnDragListener(holder, holder.recyclerView, holder.listView));
        }
    }

    /**
     * Shifts the item one slot at a time so the rows in between keep their order. For example,
     * moving 1 to 3 in [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B], which matches what
     * notifyItemMoved(1, 3) reports.
     */
    public void onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        notifyItemMoved(fromPosition, toPosition);

    }

    public void sortFromAtoZ() {

        // Orders by host, ignoring case, and logs each pair compared; notifyDataSetChanged is used
        // because any position may change.
        Collections.sort(items, (o1, o2) -> {

            MyDebug.Log_d(o1.getHost(), o2.getHost());

            return o1.getHost().compareToIgnoreCase(o2.getHost());
        });

        notifyDataSetChanged();
    }

    public void sortFromZtoA() {

        Collections.sort(items, (o1, o2) -> {

            MyDebug.Log_d(o1.getHost(), o2.getHost());

            // The arguments are reversed relative to sortFromAtoZ to give descending host order.
            return o2.getHost().compareToIgnoreCase(o1.getHost());
        });

        notifyDataSetChanged();
    }

    /**
     * Drop target for one row: it highlights the row while a drag hovers over it and performs the
     * insertion on drop.
     */
    public class myOnDragListener implements View.OnDragListener {

        /**
         * The row's holder; its position is read at each event, so moves and removals without a
         * rebind are followed.
         */
        public final RecyclerView.ViewHolder currentHolder;
        public final RecyclerView currentRecyclerView;
        public final WidgetConfigureListView widgetAdapter;

        public myOnDragListener(RecyclerView.ViewHolder holder, RecyclerView mRecyclerView, WidgetConfigureListView adapter) {
            currentHolder = holder;
            currentRecyclerView = mRecyclerView;
            widgetAdapter = adapter;
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            final int eventaction = dragEvent.getAction();
            // Read at each event; it may be -1 (RecyclerView.NO_POSITION) when the row is no
            // longer bound to an adapter position.
            final int currentPosition = currentHolder.getAdapterPosition();

            switch (eventaction) {
                case DragEvent.ACTION_DRAG_STARTED:
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DRAG_STARTED: " + view + "\n");
                    break;

                case DragEvent.ACTION_DROP:

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP view: " + view + "  -  currentPosition = " + currentPosition);

                    // The local state set by the view that started the drag carries the dragged
                    // model and its source view.
                    final Utils.PassObject passObject = (Utils.PassObject) dragEvent.getLocalState();

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP event.getLocalState(): " + passObject.dataModel.toString() + "\n");
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP owner: " + passObject.view.getParent() + "\n");

                    // Clears the highlight set in ACTION_DRAG_ENTERED.
                    view.setBackground(null);

                    // PASSAGGIO OGGETTI
                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DROP getHost: " + passObject.dataModel.getHost());

                    if (null == currentRecyclerView) {
                        return true;
                    }

                    // Counts the checked entries in the source list to choose between dropping a
                    // single item and dropping the whole selection.
                    final int countSelected = widgetAdapter.getCount();

                    int checkedNum = 0;

                    for (int index = 0; index < countSelected; index++) {

                        CustomWolDataModel model = (CustomWolDataModel) widgetAdapter.getItem(index);

                        if (model.getChecked()) {
                            checkedNum++;
                        }
                    }

                    if (checkedNum == 0)
                    {
                        // With no selection, only the dragged model goes in, at the drop row,
                        // unless it is already present.
                        if (getIndexFromItems(passObject.dataModel) == -1)
                        {
                            addItemPosition(passObject.dataModel, currentPosition);
                        }
                    }
                    else
                    {
                        // The offset grows only when an entry is actually inserted, so inserted
                        // entries stay contiguous. For example, dropping on row 2 with A, B and C
                        // checked, where B is already present, puts A at 2 and C at 3.
                        int postionInsert = 0;

                        for (int index = 0; index < countSelected; index++)
                        {
                            CustomWolDataModel model = (CustomWolDataModel) widgetAdapter.getItem(index);

                            if (model.getChecked() && getIndexFromItems(model) == -1)
                            {

                                MyDebug.Log_d("__RECYCLERVIEW_addItemPosition__", "index = " + index + "  currentposition: " + currentPosition + "  checkedNum = " + postionInsert + "  maxindex = " + countSelected);

                                addItemPosition(model, currentPosition + postionInsert);

                                postionInsert++;
                            }
                        }

                    }

                    // After the drop, it resets the selection, refreshes both the source list and
                    // the grid adapter, then calls writeMaxItemsAvailable.
                    WidgetConfigGridActivity.selectAllSSIDList(false, true);
                    widgetAdapter.notifyDataSetChanged();
                    WidgetConfigGridActivity.testAdapter.notifyDataSetChanged();

                    WidgetConfigGridActivity.writeMaxItemsAvailable();

                    return true;

                case DragEvent.ACTION_DRAG_ENTERED:

                    View parentView = (View) view.getParent();

                    final int currentScrollX = parentView.getScrollX();
                    final int currentScrollY = parentView.getScrollY();
                    final int currentX = (int) parentView.getX();
                    final int currentY = (int) parentView.getY();

                    // Scrolls the list so the hovered row is in view.
                    currentRecyclerView.scrollToPosition(currentPosition);

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "" + currentScrollX + " " + currentScrollY + " " + currentX + " " + currentY + "   pos:" + currentPosition);

                    // The two-argument getDrawable, which takes a theme, exists from Lollipop
                    // onward; older versions use the single-argument form.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        view.setBackground(context.getResources().getDrawable(R.drawable.drag_silverframe, null));
                    } else {
                        view.setBackground(context.getResources().getDrawable(R.drawable.drag_silverframe));
                    }

                    break;

                case DragEvent.ACTION_DRAG_EXITED:

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DRAG_EXITED: " + view + "\n");

                    view.setBackground(null);

                    break;

                case DragEvent.ACTION_DRAG_ENDED:

                    // Clears the highlight when the drag finishes anywhere, including drops
                    // outside this row.
                    view.setBackground(null);

                    MyDebug.Log_d("__RECYCLERVIEW_ONDRAG__", "ACTION_DRAG_ENDED: " + view + "\n");


                default:
                    break;
            }
            return true;
        }
    }
}
