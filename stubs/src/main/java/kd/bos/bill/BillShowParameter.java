// Stand-in for the host platform.
package kd.bos.bill;

public class BillShowParameter {
}
