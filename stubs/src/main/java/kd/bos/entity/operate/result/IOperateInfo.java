// Stand-in for the host platform.
package kd.bos.entity.operate.result;

/** One message of an operation (an error). */
public interface IOperateInfo {
    String getMessage();
}
