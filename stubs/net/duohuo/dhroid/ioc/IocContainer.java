// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.ioc;

import java.util.ArrayList;
import java.util.List;

/**
 * A small container of bindings: bind(impl).to(type).scope(...) and get(type).
 */
public final class IocContainer {
    private static final IocContainer share = new IocContainer();

    private final List<Instance> instances = new ArrayList<Instance>();

    private IocContainer() {
    }

    public static IocContainer getShare() {
        return share;
    }

    /**
     * Adds a binding for the class to create; to(...) names the type it is looked up by.
     */
    public synchronized Instance bind(Class<?> clazz) {
        Instance ins = new Instance(clazz);
        instances.add(ins);
        return ins;
    }

    /**
     * Returns the object bound to the type (the latest binding wins), creating it through its
     * no-argument constructor on the first lookup; null when nothing is bound to the type.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> type) {
        for (int i = instances.size() - 1; i >= 0; i--) {
            Instance ins = instances.get(i);
            if (ins.to == type) {
                if (ins.obj == null) {
                    try {
                        ins.obj = ins.clazz.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + ins.clazz.getName(), e);
                    }
                }
                return (T) ins.obj;
            }
        }
        return null;
    }
}
