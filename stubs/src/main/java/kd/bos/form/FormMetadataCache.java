// Stand-in for the host platform.
package kd.bos.form;

import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;

public class FormMetadataCache {
    /** The configuration of a registered form (by number); an unknown form is an error. */
    public static FormConfig getFormConfig(String formId) {
        if (MetadataDao.registered(formId) == null) {
            throw new KDBizException("The form " + formId + " does not exist.");
        }
        return new FormConfig();
    }
}
