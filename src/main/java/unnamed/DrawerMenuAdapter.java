/*
 * Shows a list of menu entries as rows of titles and passes a tapped row to one listener. The list
 * and context given at construction are kept as they are. Each row's title comes from casting the
 * entry to ItemDrawerMenuItem, so every entry must be one. A click reports three things: the row's
 * current adapter position, the entry's type and the entry itself.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusprof_kbu_native.R;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.ItemDrawerMenuItem;
import com.elvinex.attendance.ucheckplusprof_kbu_native.VO.RootItem;

import java.util.ArrayList;

/**
 * The drawer's entries, one title a row; a tap is reported with the row's index and type.
 */
public class DrawerMenuAdapter extends RecyclerView.Adapter<DrawerMenuAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemSelected(int index, int menuType, RootItem selectedItem);
    }

    private final ArrayList<RootItem> items;
    private final Context context;
    private OnItemClickListener listener;

    public DrawerMenuAdapter(ArrayList<RootItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.drawer_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final RootItem item = items.get(position);
        // The cast throws ClassCastException for any entry that is not an ItemDrawerMenuItem.
        holder.title.setText(((ItemDrawerMenuItem) item).title);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not when the row was bound, so later
            // moves are reflected. It is NO_POSITION (-1) while the row is being removed.
            int index = holder.getAdapterPosition();
            // Taps made before a listener is set are dropped.
            if (listener != null) listener.onItemSelected(index, item.type, item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.drawer_menu_title_tv);
        }
    }
}
