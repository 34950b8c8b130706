package kd.hdtc.hrbm.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

/** The task details that publishing an extension case manage record left in the store. */
final class TaskDetails {
    private TaskDetails() {
    }

    static Set<Long> ops(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }

    /** The details of the manage record's task. */
    static List<DynamicObject> details(long manageId) {
        long task = MemoryStore.load("hrbm_extcasemanage", manageId).getLong("task.id");
        return MemoryStore.all("hrbm_taskdetail").stream().filter(d -> d.getLong("task.id") == task).collect(Collectors.toList());
    }

    /** The operations of those details, each asserted to have succeeded. */
    static Set<Long> detailOps(long manageId) {
        List<DynamicObject> details = details(manageId);
        details.forEach(d -> assertEquals("1", d.getString("execstatus"), d.getString("errormsg")));
        return details.stream().map(d -> d.getLong("operate.id")).collect(Collectors.toSet());
    }
}
