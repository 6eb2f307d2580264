/*
 * Routes events to listeners by the exact runtime class name of the event. addListener reads the
 * event type from the listener's first generic interface and hands it to registerClass.
 * registerClass records the listener in two maps kept in step: class name to listener set, and
 * listener to its class name. dispatch looks up the event's own class name, so an event of a
 * subclass does not reach listeners registered for its supertype. registerClass, removeListener,
 * dispatch and release are synchronized on the bus.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class DefaultEventBus implements EventBus {

    /**
     * Keys are class names from Class.getName, so the lookup in dispatch matches only the
     * identical class.
     */
    private final HashMap<String, Set<Listener>> receiversByName = new HashMap<>();
    private final HashMap<Listener, String> namesByReceiver = new HashMap<>();

    public synchronized <T> void registerClass(Class<T> clazz, Listener<T> receiver) {
        String name = clazz.getName();
        // The reverse map holds one name per listener and lets removeListener find the right set
        // without scanning all of them.
        namesByReceiver.put(receiver, name);
        Set<Listener> receivers = receiversByName.get(name);
        if (receivers == null) {
            receivers = new HashSet<>();
            receiversByName.put(name, receivers);
        }
        receivers.add(receiver);
    }

    @Override
    public <T> void addListener(Listener<T> receiver) {
        // the event type is taken from the first generic interface of the receiver
        Type[] interfaces = receiver.getClass().getGenericInterfaces();
        if (interfaces == null || interfaces.length == 0) {
            Logger.error("fail to register,receiver =%s has no generic interfaces ", receiver);
            return;
        }
        // Only the first generic interface is checked, so the listener's class must list
        // Listener<X> first, with X a concrete class. A type variable or an unparameterized
        // interface is logged and not registered.
        Type type = interfaces[0];
        if (type instanceof ParameterizedType) {
            Type t = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (t == Object.class) {
                Logger.error("fail to register,receiver =%s has Object ParameterizedType ", receiver);
                return;
            }
            if (t instanceof Class) {
                registerClass((Class) t, receiver);
                return;
            }
            Logger.error("fail to register,receiver =%s, type = %s is not Class ", receiver, t);
            return;
        }
        Logger.error("fail to register,receiver =%s has no ParameterizedType ", receiver);
    }

    @Override
    public synchronized void removeListener(Listener receiver) {
        if (receiver == null) {
            return;
        }
        // Removing the reverse entry first shows whether the listener was registered; an unknown
        // listener gives null and returns early.
        String name = this.namesByReceiver.remove(receiver);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Set<Listener> receivers = this.receiversByName.get(name);
        if (receivers != null) {
            receivers.remove(receiver);
        }
    }

    @Override
    public synchronized void dispatch(Object event) {
        // The event must be non-null, since getClass on null throws NullPointerException.
        String name = event.getClass().getName();
        Set<Listener> receivers = this.receiversByName.get(name);
        if (receivers == null || receivers.isEmpty()) {
            return;
        }
        // A snapshot array is iterated so a listener may register or unregister during onEvent.
        // The lock is reentrant, so such calls from the same thread proceed.
        Listener[] array = receivers.toArray(new Listener[0]);
        for (Listener receiver : array) {
            receiver.onEvent(event);
        }
    }

    @Override
    public synchronized void release() {
        this.receiversByName.clear();
        this.namesByReceiver.clear();
    }
}
