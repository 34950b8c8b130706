// Stand-in for the base module.
package kd.hdtc.hrdbs.business.common;

import kd.bos.dataentity.TypesContainer;

/** The base module's services: interface pkg.IFoo is implemented by pkg.impl.FooImpl (one instance each). */
public class ServiceFactory {
    public static <T> T getService(Class<T> type) {
        String name = type.getSimpleName().replaceFirst("^I(?=[A-Z])", "");
        return type.cast(TypesContainer.getOrRegisterSingletonInstance(
            type.getPackage().getName() + ".impl." + name + "Impl"));
    }
}
