// Host stand-in: the phone's dream manager (the system's part, not the app's). Robolectric has none, so this
// binds a DreamService and attaches it as the system does; when the service asks for its window, it opens
// DreamActivity with the intent it is given; detach() stops the dream as the system does.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.os.RemoteException;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public final class DreamHost implements InvocationHandler {
    private final IDreamService dream;
    private ActivityController<DreamActivity> activity;

    public DreamHost(Class<? extends DreamService> type) throws ReflectiveOperationException {
        DreamService service = Robolectric.buildService(type).create().get();
        Field manager = DreamService.class.getDeclaredField("mDreamManager");
        manager.setAccessible(true);
        manager.set(service, Proxy.newProxyInstance(IDreamManager.class.getClassLoader(),
                new Class<?>[] {IDreamManager.class}, this));
        dream = IDreamService.Stub.asInterface(service.onBind(new Intent(DreamService.SERVICE_INTERFACE)));
    }

    /** Attaches the dream to a new window token; its window opens and dreaming starts. */
    public DreamHost attach() throws RemoteException {
        dream.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(Bundle data) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Stops the dream: dreaming stops and its window closes. */
    public void detach() throws RemoteException {
        dream.detach();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The window that the dream was given. */
    public DreamActivity activity() {
        return activity.get();
    }

    /** Destroys the dream's window, as the system does once it has finished. */
    public void destroy() {
        activity.destroy();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("startDreamActivity")) {
            activity = Robolectric.buildActivity(DreamActivity.class, (Intent) args[0]).setup();
        }
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    }
}
