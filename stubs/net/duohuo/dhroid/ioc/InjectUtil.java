// Stand-in for the dhroid library (net.duohuo.dhroid), written from this app's calls only.
package net.duohuo.dhroid.ioc;

import android.app.Activity;
import android.view.View;

import net.duohuo.dhroid.ioc.annotation.InjectView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @InjectView fields of an object (its own class and its superclasses up to the
 * framework classes) with the views found by id, and wires their click methods.
 */
public final class InjectUtil {

    private InjectUtil() {
    }

    /**
     * Looks the views up in the activity's content.
     */
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Looks the views up in the fragment's view, so call it once onCreateView has returned.
     */
    public static void inject(android.support.v4.app.Fragment fragment) {
        inject(fragment, fragment.getView());
    }

    /**
     * Looks the views of obj's annotated fields up under root.
     */
    public static void inject(final Object obj, View root) {
        for (Class<?> c = obj.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView iv = field.getAnnotation(InjectView.class);
                if (iv == null) {
                    continue;
                }
                View v = root.findViewById(iv.id());
                field.setAccessible(true);
                try {
                    field.set(obj, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
                if (v != null && iv.click().length() > 0) {
                    final Method method;
                    try {
                        method = obj.getClass().getMethod(iv.click(), View.class);
                    } catch (NoSuchMethodException e) {
                        throw new IllegalStateException("no public method " + iv.click() + "(View) in " + obj.getClass().getName(), e);
                    }
                    method.setAccessible(true);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                method.invoke(obj, view);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) {
                                    throw (RuntimeException) cause;
                                }
                                if (cause instanceof Error) {
                                    throw (Error) cause;
                                }
                                throw new IllegalStateException(cause);
                            }
                        }
                    });
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.");
    }
}
