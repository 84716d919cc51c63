// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.ioc;

/**
 * One binding of the IocContainer: the class that is created, the type it is looked up by, and
 * its scope.
 */
public final class Instance {

    public enum InstanceScope {
        /** One object is created on the first lookup and returned on every later one. */
        SCOPE_SINGLETON
    }

    final Class<?> clazz;
    Class<?> to;
    InstanceScope scope = InstanceScope.SCOPE_SINGLETON;
    Object obj;

    Instance(Class<?> clazz) {
        this.clazz = clazz;
        this.to = clazz;
    }

    /**
     * The type this binding is looked up by.
     */
    public Instance to(Class<?> type) {
        this.to = type;
        return this;
    }

    public Instance scope(InstanceScope scope) {
        this.scope = scope;
        return this;
    }
}
