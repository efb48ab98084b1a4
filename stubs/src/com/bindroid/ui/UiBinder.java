/*
 * Stand-in for Bindroid's com.bindroid.ui.UiBinder (not served here): binds a view property (by name,
 * e.g. "Text", "Visibility", through the view's getter and setter) or a Property to a property of a
 * source object, named as its getter and setter name it (get/is + name, set + name). The target is
 * set whenever a trackable the source getter read changes; TWO_WAY also sets the source when the
 * target notifies a change. Converters apply both ways; updates run on the main thread.
 */
package com.bindroid.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bindroid.BindingMode;
import com.bindroid.ValueConverter;
import com.bindroid.trackable.Trackable;
import com.bindroid.utils.Action;
import com.bindroid.utils.Function;
import com.bindroid.utils.Property;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class UiBinder {
    private UiBinder() {
    }

    public static void bind(Activity activity, int viewId, String viewProperty, Object source, String sourceProperty,
            ValueConverter converter) {
        bind(named(activity.findViewById(viewId), viewProperty), source, sourceProperty, BindingMode.ONE_WAY, converter);
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty) {
        bind(root, viewId, viewProperty, source, sourceProperty, BindingMode.ONE_WAY, null);
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty,
            ValueConverter converter) {
        bind(root, viewId, viewProperty, source, sourceProperty, BindingMode.ONE_WAY, converter);
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty,
            BindingMode mode) {
        bind(root, viewId, viewProperty, source, sourceProperty, mode, null);
    }

    public static void bind(View root, int viewId, String viewProperty, Object source, String sourceProperty,
            BindingMode mode, ValueConverter converter) {
        bind(named(root.findViewById(viewId), viewProperty), source, sourceProperty, mode, converter);
    }

    public static void bind(Property<?> target, Object source, String sourceProperty, BindingMode mode) {
        bind(target, source, sourceProperty, mode, null);
    }

    @SuppressWarnings("unchecked")
    public static void bind(Property<?> target, Object source, String sourceProperty, BindingMode mode,
            ValueConverter converter) {
        Property<Object> to = (Property<Object>) target;
        Property<Object> from = named(source, sourceProperty);
        ValueConverter c = converter != null ? converter : new ValueConverter();
        boolean[] busy = new boolean[1];
        new Link(from, to, c, true, busy).run();
        if (mode == BindingMode.TWO_WAY) {
            new Link(to, from, c, false, busy).run();
        }
    }

    /** One direction of a binding: reads its end, follows what it read, and sets the other end. */
    private static final class Link implements Runnable {
        private final Property<Object> from, to;
        private final ValueConverter converter;
        private final boolean toTarget;
        /** Shared by both directions: a set made by one is not carried back by the other. */
        private final boolean[] busy;
        /** The way back starts by following the target only: its first value is not carried over. */
        private boolean started;

        Link(Property<Object> from, Property<Object> to, ValueConverter converter, boolean toTarget, boolean[] busy) {
            this.from = from;
            this.to = to;
            this.converter = converter;
            this.toTarget = toTarget;
            this.busy = busy;
            started = toTarget;
        }

        @Override
        public void run() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(this);
                return;
            }
            Object value = Trackable.watch(new Function<Object>() {
                @Override
                public Object evaluate() {
                    return from.getValue();
                }
            }, this);
            if (started && !busy[0]) {
                busy[0] = true;
                try {
                    to.setValue(toTarget ? converter.convertToTarget(value, to.getPropertyType())
                            : converter.convertToSource(value, to.getPropertyType()));
                } finally {
                    busy[0] = false;
                }
            }
            started = true;
        }
    }

    /** The property name of object through its getter (get/is + name) and setter (set + name). */
    private static Property<Object> named(final Object object, String name) {
        Method get = null, set = null;
        for (Method m : object.getClass().getMethods()) {
            if (m.getParameterTypes().length == 0 && !m.isBridge() && (m.getName().equals("get" + name) || m.getName().equals("is" + name))) {
                get = m;
            }
        }
        if (get == null) throw new IllegalArgumentException("No property " + name + " on " + object.getClass().getName());
        for (Method m : object.getClass().getMethods()) {
            // of the one-argument setters (a TextView has setText(CharSequence) and setText(int)), one taking the getter's type
            if (m.getName().equals("set" + name) && m.getParameterTypes().length == 1
                    && (set == null || wrap(m.getParameterTypes()[0]).isAssignableFrom(wrap(get.getReturnType())))) {
                set = m;
            }
        }
        final Method getMethod = get, setMethod = set;
        return new Property<Object>() {
            {
                propertyType = getMethod.getReturnType();
                getter = new Function<Object>() {
                    @Override
                    public Object evaluate() {
                        return call(getMethod, object);
                    }
                };
                setter = new Action<Object>() {
                    @Override
                    public void invoke(Object value) {
                        call(setMethod, object, value);
                    }
                };
            }
        };
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        return type;
    }

    private static Object call(Method method, Object object, Object... args) {
        try {
            return method.invoke(object, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
