// Stand-in for the host platform.
package kd.bos.entity.validate;

public class ValidateResultCollection {
}
