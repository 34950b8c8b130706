// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.impl.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads a design metadata map (see IMetadataEntityService.getDesignMetadata): its entity nodes and form nodes. */
public class DesignMetadataParser {
    private final Map<String, Object> designMetadata;

    public DesignMetadataParser(Map<String, Object> designMetadata) {
        this.designMetadata = designMetadata;
    }

    public List<Map<String, Object>> getEntityMetadata() {
        return nodes("entityMetadata");
    }

    public List<Map<String, Object>> getFormMetadata() {
        return nodes("formMetadata");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> nodes(String key) {
        Object nodes = designMetadata.get(key);
        return nodes == null ? new ArrayList<>() : (List<Map<String, Object>>) nodes;
    }
}
