/*
 * Stand-in for the platform's list show parameter: a list form of a bill, with its filter.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private boolean multiSelect;
    private ListSelectedRowCollection selectedRows;
    private LinkQueryPkIdCollection linkQueryPkIdCollection;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() { return billFormId; }
    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }
    public boolean isLookUp() { return lookUp; }
    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }
    public boolean isMultiSelect() { return multiSelect; }
    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }
    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }
    public void setSelectedRows(ListSelectedRowCollection selectedRows) { this.selectedRows = selectedRows; }
    public void setSelectedRows(Object[] pks) {
        this.selectedRows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            selectedRows.add(new kd.bos.entity.datamodel.ListSelectedRow(pk));
        }
    }
    public LinkQueryPkIdCollection getLinkQueryPkIdCollection() { return linkQueryPkIdCollection; }
    public void setLinkQueryPkIdCollection(LinkQueryPkIdCollection c) { this.linkQueryPkIdCollection = c; }
    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }

    /** The filters of a list. */
    public static class ListFilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() { return qFilters; }
        public void setFilter(QFilter filter) { qFilters.add(filter); }
    }
}
