/*
 * Callback taking one boolean that reports the new editable state.
 */
package cc.welrinex.singletouchview;

public interface OnEditableChangeListener {
    void editableChange(boolean editable);
}
