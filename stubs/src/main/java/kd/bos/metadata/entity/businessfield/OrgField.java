// Stand-in for the host platform.
package kd.bos.metadata.entity.businessfield;

public class OrgField extends BasedataField {
}
