/*
 * Holds the task entity numbers whose permissions are generated, as a list that rejects
 * modification.
 */
package kd.hdtc.hrbm.common.constant;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 共享任务池常量
 */
public final class SharedTaskPoolConstants {

    /**
     * 生成权限关联的任务实体：处理中任务、已处理任务
     */
    public static final List<String> ENTITY_TAG_LIST =
        Collections.unmodifiableList(Arrays.asList("task_task", "task_taskhistory"));

    /**
     * The private constructor prevents instantiation.
     */
    private SharedTaskPoolConstants() {
    }
}
