/*
 * Resolves a service implementation from the simple name of a type and returns it wrapped in a
 * proxy. On first use, a map from simple names to implementation class names is built once from a
 * fixed set of scanned packages. TypesContainer then either returns a shared singleton for that
 * class name or creates a fresh instance. The result is wrapped in a cglib proxy of the requested
 * type, whose ExceptionInterceptor calls the method on the real object. A KDException from that
 * call is rethrown, and any other failure is logged and replaced by a generic error.
 */
package kd.hdtc.hrbm.business.common;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrbm.business.common.interceptor.ExceptionInterceptor;
import kd.hdtc.hrdbs.common.util.ServiceFactoryUtils;

import net.sf.cglib.proxy.Enhancer;

/**
 * 服务工厂 ，增加全局异常拦截器
 *
 */
public class ServiceFactory {

    private static final Log LOG = LogFactory.getLog(ServiceFactory.class);

    /**
     * 是否使用代理
     */
    private static final boolean USE_PROXY = true;
    /**
     * Written only inside initServiceMap while holding the class lock, then read without a lock.
     * This relies on the volatile write to inited happening after putAll.
     */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>();
    /**
     * Volatile so that a thread reading true also sees the entries put into SERVICE_MAP before the
     * flag was set.
     */
    private static volatile boolean inited = false;
    /**
     * The whole map, including its empty-string values, is passed unchanged to
     * ServiceFactoryUtils.getServiceInfo as the scan input.
     */
    private static final Map<String, String> SCAN_PACKAGE_MAP =
        ImmutableMap.<String, String>builder()
            .put("kd.hdtc.hrbm.business.domain.model", "")
            .put("kd.hdtc.hrbm.business.domain.task", "")
            .put("kd.hdtc.hrbm.business.domain.model.entity", "")
            .put("kd.hdtc.hrbm.business.domain.task.entity", "")
            .put("kd.hdtc.hrbm.business.domain.file", "")
            .put("kd.hdtc.hrbm.business.domain.tool", "")
            .put("kd.hdtc.hrbm.business.domain.tool.entity", "")
            .put("kd.hdtc.hrbm.business.domain.task.tools", "")
            .put("kd.hdtc.hrbm.business.domain.extcase", "")
            .put("kd.hdtc.hrbm.business.domain.extcase.entity", "")
            .put("kd.hdtc.hrbm.business.domain.extcase.wtc", "")
            .put("kd.hdtc.hrbm.business.domain.extcase.entity.wtc", "")
            .put("kd.hdtc.hrbm.business.domain.extcase.entity.sihc", "")
            .put("kd.hdtc.hrbm.business.domain.baseconfig", "")
            .put("kd.hdtc.hrbm.business.domain.baseconfig.entity", "")
            .put("kd.hdtc.hrbm.business.application.external", "")
            .put("kd.hdtc.hrbm.business.application.external.entity", "")
            .build();

    /**
     * Double-checked locking: the outer test skips the lock after startup, and the inner test
     * stops a second thread that was waiting on the lock from scanning again.
     */
    private static void initServiceMap() {
        if (!inited) {
            synchronized (ServiceFactory.class) {
                if (!inited) {
                    SERVICE_MAP.putAll(ServiceFactoryUtils.getServiceInfo(SCAN_PACKAGE_MAP));
                    // The flag is set only after putAll succeeds. If getServiceInfo throws, inited
                    // stays false and the next lookup tries the scan again.
                    inited = true;
                    LOG.info("ServiceFactory inited, {} service inited", SERVICE_MAP.size());
                }
            }
        }
    }

    /**
     * 从ioc容器获取一个服务, 一般用来获取接口的service实现类
     * 会将获得的类作为代理返回 ：@link kd.hdtc.hrbm.business.common.interceptor.ExceptionInterceptor
     *
     * @param clazz 接口类
     * @return 接口的service实现类的代理类
     */
    public static <T> T getService(final Class<T> clazz) {
        // The lookup key is only the simple name, so an interface named OrderService is found
        // under the key "OrderService", whatever its package.
        return createProxyService(getService(clazz.getSimpleName()), clazz);
    }

    /**
     * 返回一个新建的实例（非单例）,一般用来获取抽象类的实现类
     * 会将获得的类作为代理返回 ：@link kd.hdtc.hrbm.business.common.interceptor.ExceptionInterceptor
     *
     * @param clazz 客户端的java接口
     * @return 服务实现
     */
    public static <T> T createInstance(final Class<T> clazz) {
        // Unlike getService, every call creates a new object and wraps it in a new proxy.
        return createProxyService(
            TypesContainer.createInstance(getServiceName(clazz.getSimpleName())), clazz);
    }

    /**
     * 从ioc容器获取一个服务
     *
     * @param serviceName 服务名称
     * @return 服务实例
     */
    public static Object getService(final String serviceName) {
        // Returns the unproxied object, so callers of this overload get no exception translation.
        return TypesContainer.getOrRegisterSingletonInstance(getServiceName(serviceName));
    }

    private static String getServiceName(final String serviceName) {
        initServiceMap();
        final String className = SERVICE_MAP.get(serviceName);
        // An unknown name fails at once with a localized message instead of handing null to
        // TypesContainer.
        if (className == null) {
            throw new RuntimeException(String.format(Locale.ROOT,
                ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "hrmp-hric-common"),
                serviceName));
        }
        return className;
    }

    /**
     * The proxy extends or implements clazz, not the implementation class, so the cast to T holds
     * even though obj is a different type. Each call builds a new Enhancer and proxy.
     */
    private static <T> T createProxyService(Object obj, final Class<T> clazz) {
        if (USE_PROXY) {
            Enhancer enhancer = new Enhancer();
            enhancer.setSuperclass(clazz);
            enhancer.setCallback(new ExceptionInterceptor(obj));
            obj = enhancer.create();
        }
        // Unchecked cast: if the proxy branch were skipped and obj were not a T, the failure would
        // surface only at the caller's assignment.
        return (T)obj;
    }
}
