/*
 * Shortens an overlong number to a given length while keeping its readable prefixes.
 * getSplitNumber keeps the ISV prefix and a matching application prefix as is, then keeps the head
 * and tail of the rest and appends one digit. Application numbers come from getAppNumberList,
 * which caches them per thread.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.devportal.api.BizAppService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;

public class SplitNumberUtil {

  /**
   * 存放所有的应用编码，不需要重复去查询
   */
  private static final ThreadLocal<Set<String>> NUMBER_LIST_THREAD_LOCAL = ThreadLocal.withInitial(() -> new HashSet<>(16));

  /**
   * Numbers that are empty or already within the limit are returned unchanged.
   */
  public static String getSplitNumber(String number, int largestNumberLeg) {
    if (StringUtils.isEmpty(number) || number.length() <= largestNumberLeg) {
      return number;
    }
    String isv = ISVServiceHelper.getISVInfo().getId();
    String isvSplitCoin = isv + "_";
    StringBuilder sb = new StringBuilder();
    StringBuilder dealStr = new StringBuilder(number);
    number = number.toLowerCase(Locale.ROOT);
    // The ISV prefix is matched against the lowercased number, but the kept and trimmed text keeps
    // its original case.
    if (number.startsWith(isvSplitCoin)) {
      sb.append(isvSplitCoin);
      dealStr.delete(0, isvSplitCoin.length());
      largestNumberLeg -= isvSplitCoin.length();
    }
    Set<String> appNumberList = getAppNumberList();
    if (CollectionUtils.isNotEmpty(appNumberList)) {
      // The first application prefix found in the set's iteration order is the one kept; its
      // length is taken from the remaining budget.
      for (String appNumber : appNumberList) {
        String appStartStr = appNumber + "_";
        if (dealStr.indexOf(appStartStr) != 0) {
          continue;
        }
        sb.append(appStartStr);
        dealStr.delete(0, appStartStr.length());
        largestNumberLeg -= appStartStr.length();
        break;
      }
    }
    // The head gets half the budget and the tail the rest minus one, leaving room for a digit of
    // the remainder's length mod 10. For "abcdefghijkl" with limit 8 and no prefixes, index is 4
    // and lastIndex 3, giving "abcd" + "jkl" + "2".
    int index = largestNumberLeg / 2;
    int lastIndex = largestNumberLeg - index - 1;
    sb.append(dealStr.substring(0, index));
    sb.append(dealStr.substring(dealStr.length() - lastIndex, dealStr.length()));
    sb.append(dealStr.length() % 10);
    return sb.toString();
  }

  private static Set<String> getAppNumberList() {
    Set<String> dataSet = NUMBER_LIST_THREAD_LOCAL.get();
    // Once filled, the set is reused by later calls on the same thread; an empty result is not
    // stored, so the service is queried again next time.
    if (CollectionUtils.isNotEmpty(dataSet)) {
      return dataSet;
    }
    BizAppService bizAppService = (BizAppService) ServiceFactory.getService(BizAppService.class);
    DynamicObjectCollection appInfoList = bizAppService.getAllBizApps();
    if (CollectionUtils.isNotEmpty(appInfoList)) {
      dataSet = appInfoList.stream().map(info -> info.getString("number")).collect(Collectors.toSet());
      NUMBER_LIST_THREAD_LOCAL.set(dataSet);
    }
    return dataSet;
  }
}
