/*
 * Stand-in for the platform's bill list control: it records its refreshes and cleared selections.
 */
package kd.bos.list;

public class BillList {

    private int refreshCount;
    private int clearSelectionCount;

    public void refresh() {
        refreshCount++;
    }

    public void clearSelection() {
        clearSelectionCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }

    public int getClearSelectionCount() {
        return clearSelectionCount;
    }
}
