package kd.hdtc.hrbm.business.domain.task;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

/** The info group page registrations that publishing a person or cadre file case left, and the views they land in. */
final class InfoGroupRegistrations {
    private InfoGroupRegistrations() {
    }

    /** The ids of the registrations of that file type and business type. */
    static Set<String> reg(List<DynamicObject> regs, long fileType, String bizType) {
        return of(regs, fileType, bizType).map(r -> r.getString("id")).collect(Collectors.toSet());
    }

    /** The single-view page of the first registration of that file type and business type. */
    static String dyviewpc(List<DynamicObject> regs, long fileType, String bizType) {
        return of(regs, fileType, bizType).findFirst().get().getString("dyviewpc");
    }

    /** The registration ids in a multi-view config's groups. */
    static Set<String> groupIds(String entity, long id) {
        return new HashSet<>(MemoryStore.load(entity, id).getDynamicObjectCollection("groupentity").stream()
            .map(g -> g.getString("groupid")).collect(Collectors.toList()));
    }

    private static Stream<DynamicObject> of(List<DynamicObject> regs, long fileType, String bizType) {
        return regs.stream().filter(r -> r.getLong("group.id") == fileType && bizType.equals(r.getString("businesstype")));
    }
}
