/*
 * Adds a page menu for a generated base-data form to the menu tree of an extension app. The run
 * parameters name the app through menuLocal, the parent menu through menuLocalNumber, and the form
 * through the base parameter's metadata number. The work stops with no change when menuLocal is
 * empty, when no menu matches the parent number, or when any menu already opens the form.
 * Otherwise it builds a menu element under the parent, appends it after the last sibling, and
 * saves the app metadata. Rollback does nothing.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.hdtc.hrbm.business.domain.task.AbstractOperateService;
import kd.hdtc.hrbm.business.domain.task.bo.OperateResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.RunParamBo;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.business.common.ServiceFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.BaseParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 基础数据添加菜单
 */
public class BaseDataAddMenuOperateServiceImpl extends AbstractOperateService {

    private static final Log LOG = LogFactory.getLog(BaseDataAddMenuOperateServiceImpl.class);

    private final IDynamicMetadataApplicationService iDynamicMetadataApplicationService = ServiceFactory.getService(IDynamicMetadataApplicationService.class);

    @Override
    protected void doOperate() {
        RunParamBo runParamBo = SerializationUtils.fromJsonString(getRunParamStr(), RunParamBo.class);
        String menuLocalNumber = runParamBo.getMenuLocal();
        if (HRStringUtils.isEmpty(menuLocalNumber)) {
            return;
        }
        // menuLocal is used as the app id here; menuLocalNumber is matched against menu numbers
        // below.
        String sysExtAppId = this.iDynamicMetadataApplicationService.getOrCreateExtIsvAppId(menuLocalNumber);

        AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(sysExtAppId, false);
        List<AppMenuElement> appMenus = appMetadata.getAppMenus();
        // Only the first menu whose number equals menuLocalNumber becomes the parent.
        Optional<AppMenuElement> parentMenu = appMenus.stream()
                .filter(t -> HRStringUtils.equals(t.getNumber(), runParamBo.getMenuLocalNumber())).findFirst();
        if (!parentMenu.isPresent()) {
            return;
        }

        // 已存在相同表单id的菜单则不再重复挂载
        MetadataGenParam data = runParamBo.getData();
        BaseParam baseParam = data.getBaseParam();
        FormMetadata formMetadata = MetadataUtils.getFormMetadataByNumber(baseParam.getMetadataNumber());
        // The duplicate check covers every menu of the app, not only the children of the chosen
        // parent.
        long count = appMenus.stream().filter(m -> HRStringUtils.equals(m.getFormId(), formMetadata.getId())).count();
        if (count >= 1) {
            return;
        }

        AppMenuElement menuElement = AppMetaServiceHelper.CreateBlankAppMenuElement();
        // The id is a platform-generated global long written as a string, separate from the menu
        // number set below.
        menuElement.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        menuElement.setName(LocaleString.fromMap(formMetadata.getName()));
        menuElement.setMenuType("page");
        // The number is the first 10 characters of a random UUID with its hyphens removed, so the
        // 32 hex characters are cut to 10.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        menuElement.setNumber(uuid.substring(0, 10));
        menuElement.setFormId(formMetadata.getId());
        menuElement.setFormNumber(baseParam.getMetadataNumber());
        menuElement.setFormName(formMetadata.getName().getLocaleValue());
        menuElement.setParentId(parentMenu.get().getId());
        menuElement.setSeq(getSeq(appMenus, parentMenu.get().getId()));
        menuElement.setVectorImage("kdfont kdfont-tongyongtubiao5");
        menuElement.setIconShortcut("/icons/pc/application/tysj3_48_48.png");
        menuElement.setDescription(menuElement.getName());
        menuElement.setOpenType("MainNewTabPage");
        menuElement.setPermission(null);
        menuElement.setVisible("true");
        menuElement.setParameterType("ListShowParameter");
        menuElement.setCaption(formMetadata.getName());

        // The new element is appended to the list read from appMetadata before that metadata is
        // saved.
        appMenus.add(menuElement);

        // The flag is set only for the duration of save. It is removed in finally so it does not
        // carry over to later work on the same thread, even when save throws.
        ThreadCache.put("AppMetaDao.querySubApp.ignoreExtApp", "true");
        try {
            AppMetaServiceHelper.save(appMetadata);
        } finally {
            ThreadCache.remove("AppMetaDao.querySubApp.ignoreExtApp");
        }
    }

    /**
     * Returns one more than the highest seq among the parent's children. For example, siblings
     * with seq 1, 3 and 7 give 8, and no siblings give 1. A maximum of 32767 is returned
     * unchanged, so the value never wraps to a negative short.
     */
    private Short getSeq(List<AppMenuElement> appMenus, String parentId) {
        Optional<Short> last = appMenus.stream()
                .filter(t -> HRStringUtils.equals(t.getParentId(), parentId)).map(AppMenuElement::getSeq)
                .sorted(Comparator.comparing(Short::intValue).reversed())
                .findFirst();
        if (last.isPresent()) {
            Short s = last.get();
            if (s >= Short.MAX_VALUE) {
                return Short.MAX_VALUE;
            }
            return (short) (s + 1);
        }

        return 1;
    }

    /**
     * 基础数据添加菜单不需要进行回滚
     * @param runParamStr 任务执行参数
     */
    @Override
    public OperateResultBo rollback(String runParamStr) {
        // Returns null instead of an OperateResultBo, so callers of rollback get no result for
        // this task.
        return null;
    }
}
