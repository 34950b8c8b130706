// Stand-in for the host platform.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** The plug-in to call back, and the action id it is called with, when a shown form closes. */
public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }
}
