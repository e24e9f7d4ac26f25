package com.vellezo.happytao.utils.annotate;

import android.view.View;

import java.lang.reflect.Field;

public class ViewAnotationUtil {
    /**
     * Sets every @InjectView field of target (its class and superclasses, private ones too) to
     * root.findViewById(id); onClick registers target as the view's click listener, visiable=false hides it.
     */
    public static void autoInjectAllField(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView inject = field.getAnnotation(InjectView.class);
                if (inject == null) continue;
                View view = root.findViewById(inject.id());
                if (view == null) continue;
                if (inject.onClick() && target instanceof View.OnClickListener) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
                if (!inject.visiable()) view.setVisibility(View.GONE);
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
