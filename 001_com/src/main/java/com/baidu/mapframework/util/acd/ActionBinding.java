package com.baidu.mapframework.util.acd;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets a click listener on each view of root named by a method's @Binding ids; a click calls that
 * method (private ones too) with the clicked View, or with no argument if it takes none. Then
 * tells a Binder target that binding is done.
 */
public class ActionBinding {
    private final Object target;
    private final View root;

    public ActionBinding(Object target, View root) {
        this.target = target;
        this.root = root;
    }

    public void startBinding() {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                Binding binding = method.getAnnotation(Binding.class);
                if (binding == null) {
                    continue;
                }
                method.setAccessible(true);
                for (Id id : binding.value()) {
                    View view = root.findViewById(id.value());
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invoke(method, v);
                            }
                        });
                    }
                }
            }
        }
        if (target instanceof Binder) {
            ((Binder) target).onBinded();
        }
    }

    private void invoke(Method method, View v) {
        try {
            if (method.getParameterTypes().length == 0) {
                method.invoke(target);
            } else {
                method.invoke(target, v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
