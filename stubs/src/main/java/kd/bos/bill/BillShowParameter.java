// Stand-in for the host platform.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/** Shows a bill form, for a new record or for the record with pkId. */
public class BillShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
