/*
 * Builds permission-relation rows. Each main permission item gets one PermRelateBo whose entries
 * link it to every given entity type id. The rows are then converted to DynamicObjects by the
 * inherited getDataEntityList(List). bizType chooses which of two fixed app ids all of the rows
 * use.
 */
package kd.hdtc.hrbm.business.domain.task.impl;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateBo;
import kd.hdtc.hrbm.business.domain.task.bo.PermRelateEntryBo;

public abstract class PermRelateServiceImpl extends CommonPermRelateDataServiceImpl {

	/**
	 * With two permission items and three entity type ids, this gives two PermRelateBo objects of
	 * three entries each. An empty permission list gives an empty result.
	 */
	private List<PermRelateBo> buildPermRelateList(String entityType, List<String> mainPermItemList, List<String> entityTypeIdList, String bizType) {
		List<PermRelateBo> list = Lists.newArrayListWithCapacity(mainPermItemList.size());
		// Only the string 0 selects the first app id. Any other value, null included, selects the
		// second.
		String appId = "0".equals(bizType) ? "1WXBPN7+OHJZ" : "2ZK3NJ2OQYKX";
		mainPermItemList.forEach(mainPermItem -> {
			List<PermRelateEntryBo> entryList = Lists.newArrayListWithCapacity(entityTypeIdList.size());
			// The entity type ids are used in the order given. Duplicates are not removed and
			// produce repeated entries.
			entityTypeIdList.forEach(entityTypeId -> entryList.add(
					new PermRelateEntryBo(entityTypeId, appId, mainPermItem)));
			list.add(new PermRelateBo(entityType, appId, mainPermItem, entryList));
		});
		return list;
	}

	/**
	 * Entry point for subclasses: it builds the relation objects and delegates their conversion to
	 * the inherited overload.
	 */
	protected List<DynamicObject> getDataEntityList(String entityType, List<String> mainPermItemList, List<String> entityTypeIdList, String bizType) {
		List<PermRelateBo> permRelateList = buildPermRelateList(entityType, mainPermItemList, entityTypeIdList, bizType);
		return getDataEntityList(permRelateList);
	}

}
