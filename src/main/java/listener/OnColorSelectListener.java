package listener;

public interface OnColorSelectListener {
    void onItemSelected(int position);
}
