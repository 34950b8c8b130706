// Stand-in for the host platform.
package kd.hr.hies.business.export;

public class ExportHeaderWriterFormat {
}
