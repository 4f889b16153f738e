/*
 * Takes a single int position of a selected item.
 */
package listener;

public interface OnItemSelectListener {
    void onItemSelected(int position);
}
