// Stand-in for the platform's service dispatch: service S of app A in cloud C is kd.C.A.mservice.SImpl.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> clazz = Class.forName("kd." + cloudId + "." + appId + ".mservice." + serviceName + "Impl");
            for (Method method : clazz.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                    return method.invoke(clazz.getDeclaredConstructor().newInstance(), params);
                }
            }
            throw new IllegalArgumentException("No service method " + serviceName + "." + methodName);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
