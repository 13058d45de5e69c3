/*
 * Stand-in for the device's face sensor: the face service (IFaceService) that the real
 * FaceManager talks to. It records each enroll call and hands on to FaceManager's receiver
 * exactly the frames, acquired codes, progress and errors that it is given.
 */
package com.google.android.settings.future.biometrics.faceenroll.host;

import android.content.Context;
import android.hardware.biometrics.BiometricFaceConstants;
import android.hardware.face.Face;
import android.hardware.face.FaceDataFrame;
import android.hardware.face.FaceEnrollFrame;
import android.hardware.face.FaceEnrollOptions;
import android.hardware.face.IFaceService;
import android.hardware.face.IFaceServiceReceiver;
import android.os.RemoteException;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FakeFaceService implements InvocationHandler {

    /** The arguments of one enroll call. */
    public static final class EnrollCall {
        public final int userId;
        public final byte[] token;
        public final int[] disabledFeatures;
        public final boolean debugConsent;
        public final int enrollReason;

        /**
         * Reads enroll's arguments by position (0 user, 2 token, 5 disabled features, 7 debug
         * consent, 8 options), so a change to enroll's parameter order breaks it.
         */
        EnrollCall(Object[] args) {
            userId = (int) args[0];
            token = (byte[]) args[2];
            disabledFeatures = (int[]) args[5];
            debugConsent = (boolean) args[7];
            enrollReason = ((FaceEnrollOptions) args[8]).getEnrollReason();
        }
    }

    public final List<EnrollCall> enrollCalls = new ArrayList<>();
    public int cancelCount;
    public int removeAllCount;
    private IFaceServiceReceiver mReceiver;

    /** Registers a new face service; FaceManagers created after this talk to it. */
    public static FakeFaceService register() {
        final FakeFaceService fake = new FakeFaceService();
        final IFaceService service = (IFaceService) Proxy.newProxyInstance(
                IFaceService.class.getClassLoader(), new Class<?>[] {IFaceService.class}, fake);
        ShadowServiceManager.addBinderService(Context.FACE_SERVICE, IFaceService.class, service);
        return fake;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws RemoteException {
        switch (method.getName()) {
            case "enroll":
                enrollCalls.add(new EnrollCall(args));
                mReceiver = (IFaceServiceReceiver) args[3];
                // The request id is the count of enroll calls: the first enroll gives 1, the
                // second gives 2.
                return (long) enrollCalls.size();
            case "cancelEnrollment":
                cancelCount++;
                error(BiometricFaceConstants.FACE_ERROR_CANCELED, 0);
                return null;
            case "removeAll":
                removeAllCount++;
                ((IFaceServiceReceiver) args[2]).onRemoved(new Face("", 1, 0), 0);
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "FakeFaceService";
            default:
                // Any other call does nothing and gets a fixed default, so list queries see an
                // empty list and number queries see 0.
                return defaultValue(method.getReturnType());
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == List.class) return Collections.emptyList();
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        return null;
    }

    /** An enrollment frame with the given acquired info and stage. */
    public void frame(int acquiredInfo, int vendorCode, int stage) throws RemoteException {
        mReceiver.onEnrollmentFrame(new FaceEnrollFrame(
                null, stage, new FaceDataFrame(acquiredInfo, vendorCode, 0f, 0f, 0f, false)));
    }

    public void acquired(int acquiredInfo, int vendorCode) throws RemoteException {
        mReceiver.onAcquired(acquiredInfo, vendorCode);
    }

    public void progress(int remaining) throws RemoteException {
        mReceiver.onEnrollResult(new Face("", 1, 0), remaining);
    }

    public void error(int errorCode, int vendorCode) throws RemoteException {
        mReceiver.onError(errorCode, vendorCode);
    }
}
