// Stand-in for the host platform.
package kd.bos.form;

/** The configuration of a form as the host's form metadata cache hands it out (see FormMetadataCache). */
public class FormConfig {
}
