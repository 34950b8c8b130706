// Stand-in for the host platform.
package kd.bos.form.plugin;

/** A form plug-in (the code behind a form); here only passed around as a callback target. */
public interface IFormPlugin {
}
