// Stand-in for the host platform.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

/** Shows a base data form. */
public class BaseShowParameter extends BillShowParameter {
}
