package kd.hdtc.hrbm.business.common.interceptor;

import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.exception.HDTCSysException;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

/**
 * 平台反射异常拦截
 *
 */
public class ExceptionInterceptor implements MethodInterceptor {

    private static final Log LOG = LogFactory.getLog(ExceptionInterceptor.class);
    private Object sourceObj;

    public ExceptionInterceptor(Object sourceObj) {
        this.sourceObj = sourceObj;
    }

    @Override
    public Object intercept(Object obj, Method method, Object[] objects, MethodProxy methodProxy)
        throws Throwable {
        try {
            // The call runs reflectively on the wrapped object, not through methodProxy, so the
            // proxy's own state is never used; exceptions arrive wrapped in
            // InvocationTargetException.
            Object result = method.invoke(sourceObj, objects);
            return result;
        } catch (Exception e) {
            // The cause chain is searched from the outside in, so the first KDException found is
            // rethrown even when it has a cause of its own.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof KDException) {
                    throw cause;
                }
            }
            // Any other exception is logged at its deepest cause, and the caller gets only a
            // generic message.
            LOG.error(getTargetEx(e));
            throw new HDTCSysException(ResManager.loadKDString("当前操作出现错误，请联系管理员或稍后重试。 ",
                "ExceptionInterceptor_0", "hdtc-hrdbs-common"));
        }
    }

    public Throwable getTargetEx(Throwable ex) {
        if (ex.getCause() == null) {
            return ex;
        }
        return getTargetEx(ex.getCause());
    }
}
