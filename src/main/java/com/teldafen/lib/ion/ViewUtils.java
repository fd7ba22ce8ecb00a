package com.teldafen.lib.ion;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the fields marked with {@link ViewInject} from a view tree.
 */
public class ViewUtils {

    /**
     * Sets each {@code @ViewInject(id)} field of target (and its superclasses) to the view with that id
     * under root. A field whose view root does not contain keeps its value.
     */
    public static void injectViews(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot set " + field, e);
                }
            }
        }
    }
}
