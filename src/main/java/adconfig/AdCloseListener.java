/*
 * Declares one no-argument callback method, onClose, for implementers.
 */
package adconfig;

public interface AdCloseListener {
    void onClose();
}
