// Stand-in for fantomeventj's EventListener (au.com.fantomdigital.fantomeventj): calls the named one-argument method of a target with the event; equal when event type, target and method match.
package au.com.fantomdigital.fantomeventj;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EventListener {
    private final String type;
    private final Object target;
    private final Method method;

    public EventListener(IBaseEvent event, Object target, String methodName) throws NoSuchMethodException {
        this.type = event.getType();
        this.target = target;
        this.method = find(target.getClass(), methodName, event.getClass());
        method.setAccessible(true);
    }

    private static Method find(Class<?> cls, String name, Class<?> eventClass) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isAssignableFrom(eventClass)) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + "(" + eventClass.getName() + ")");
    }

    void handle(IBaseEvent event) {
        try {
            method.invoke(target, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EventListener)) {
            return false;
        }
        EventListener other = (EventListener) o;
        return target == other.target && method.equals(other.method)
                && (type == null ? other.type == null : type.equals(other.type));
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(target) * 31 + method.hashCode();
    }
}
