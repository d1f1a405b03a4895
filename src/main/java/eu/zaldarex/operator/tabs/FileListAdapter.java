/*
 * Shows a directory listing in a list view. The full list from setItems is kept apart from the
 * adapter's own contents, and any change of items, filter or sort method rebuilds those contents
 * through refresh: case-insensitive filtering on display name, then sorting, then a single change
 * notification. getView binds each row's icon, name, size, date, progress bar and selection
 * background from its item. It also attaches the same two icon listeners to every row.
 */
package eu.zaldarex.operator.tabs;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.ItemComparators;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.SortMethod;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.view.SimpleProgressBar;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The list adapter which handles the specifics of displaying a file list.
 */
public class FileListAdapter extends ArrayAdapter<FileListItem> {

    /**
     * Directories are drawn in italic and everything else in the regular style; both typefaces are
     * created once and shared by every row.
     */
    private static final Typeface italicTypeface = Typeface.defaultFromStyle(Typeface.ITALIC);
    private static final Typeface regularTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);

    /**
     * Replaceable through setDateFormat; because that setter does not refresh, a new format shows
     * only in rows drawn afterwards.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance();

    private SortMethod sortMethod = SortMethod.NAME;

    /**
     * Full unfiltered list; the adapter's own contents are the filtered, sorted entries rebuilt
     * from it by refresh.
     */
    private ArrayList<FileListItem> items = new ArrayList<FileListItem>();

    private View.OnClickListener iconClickListener;
    private View.OnLongClickListener iconLongClickListener;

    private String filter;

    public FileListAdapter(OperatorActivity context, View.OnClickListener iconClick, View.OnLongClickListener iconLongClick) {
        super(context, 0);
        // Both listeners are required because getView attaches them to every row's icon.
        if (iconClick == null) throw new NullPointerException("iconClick");
        if (iconLongClick == null) throw new NullPointerException("iconLongClick");
        this.iconClickListener = iconClick;
        this.iconLongClickListener = iconLongClick;
        // Notifications are sent by hand once per refresh rather than after every clear, add and
        // sort.
        setNotifyOnChange(false);
    }

    private static Drawable iconFor(OperatorActivity context, FileListItem item) {
        FileListItem.Type type = item.getType();
        // Parent-directory entries share the plain directory icon; every other type gets an icon
        // chosen for the item itself.
        if (type == FileListItem.Type.DIR || type == FileListItem.Type.UP_DIR) {
            return context.getIconProvider().getDirIcon();
        } else {
            return context.getIconProvider().getIcon(item);
        }
    }

    private String formatSize(FileListItem item) {
        long size = item.getSize();
        String sizeStr = null;
        // Files show a size only when it is known (not negative). Directories show "(dir)" until
        // both size and progress are non-negative. Any other type, such as the parent entry, gets
        // null and so an empty size field.
        if (item.getType() == FileListItem.Type.FILE) {
            if (size >= 0) {
                sizeStr = FileUtils.formatSize(size);
            }
        } else if (item.getType() == FileListItem.Type.DIR) {
            if (size < 0 || (item.getProgress() < 0)) {
                sizeStr = "(dir)";
            } else {
                sizeStr = FileUtils.formatSize(size);
            }
        }

        return sizeStr;
    }

    /**
     * A blank filter returns the given list itself. Otherwise it returns a new list with the items
     * whose display name contains the filter in any case, so "DOC" keeps "my_docs.txt".
     */
    private static ArrayList<FileListItem> filterItems(ArrayList<FileListItem> items, String filter) {
        if (ValueUtils.isBlank(filter)) {
            return items;
        } else {
            ArrayList<FileListItem> filtered = new ArrayList<FileListItem>();
            for (FileListItem item : items) {
                if (ValueUtils.containsIgnoreCase(item.getDisplayName(), filter)) {
                    filtered.add(item);
                }
            }
            return filtered;
        }
    }

    private String formatDate(FileListItem item) {
        // Only files and directories with a modification time get a date; everything else shows an
        // empty date field.
        if (item.getModified() == null) {
            return null;
        } else if (item.getType() == FileListItem.Type.FILE || item.getType() == FileListItem.Type.DIR) {
            return dateFormat.format(item.getModified());
        } else {
            return null;
        }
    }

    private void refresh() {
        // Order matters: filter, then replace the contents, then sort with the comparator for the
        // current method, and only then notify, so the list view redraws once with the final
        // order.
        ArrayList<FileListItem> filtered = filterItems(this.items, this.filter);
        setNotifyOnChange(false);
        clear();
        addAll(filtered);
        sort(ItemComparators.getComparator(sortMethod));
        notifyDataSetChanged();
    }

    public SortMethod getSortMethod() {
        return sortMethod;
    }

    public void setSortMethod(SortMethod method) {
        sortMethod = method;
        refresh();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        refresh();
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public void setItems(ArrayList<FileListItem> items) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up on the
        // next refresh.
        this.items = items;
        refresh();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.file_item, null);
        }

        // Every field of a recycled row is set again below, so nothing from the item it showed
        // before remains.
        TextView textView = (TextView) view.findViewById(R.id.file_name);
        FileListItem item = getItem(position);

        ImageView iconView = (ImageView) view.findViewById(R.id.file_icon);
        iconView.setImageDrawable(iconFor((OperatorActivity) getContext(), item));
        iconView.setOnClickListener(this.iconClickListener);
        iconView.setOnLongClickListener(this.iconLongClickListener);

        textView.setText(item.getDisplayName());
        textView.setTypeface(item.isDirectory() ? italicTypeface : regularTypeface);

        textView = (TextView) view.findViewById(R.id.file_size);
        textView.setText(formatSize(item));

        // After the date, the progress bar gets the item's progress multiplied by 100 and
        // truncated to an int, so 0.5 becomes 50.
        textView = (TextView) view.findViewById(R.id.file_date);
        textView.setText(formatDate(item));

        ((SimpleProgressBar) view.findViewById(R.id.file_size_indicator)).setProgress((int) (item.getProgress() * 100.0f));

        // Unselected rows get a transparent background, which also clears a selection left on a
        // recycled row.
        view.setBackgroundResource(item.isSelected() ? R.drawable.file_list_item_selector : R.color.transparent);

        return view;
    }
}
