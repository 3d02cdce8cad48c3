// Stand-in for the native library "facial_action_verifier_for_java" (the face vendor's JNI library,
// which no registry serves and no .so in the tree holds). It replaces the SWIG class of the same
// name, whose methods are natives, with plain Java behind the same entry points and handles.
// It sits in standin/ (its package stays the SWIG class's) so that the build's exclusion of the
// SWIG source, src/main/java/.../facial_action/facial_action_verifier_for_javaJNI.java, does not
// also match this file.
// A plain stand-in, not a face model: a "face" is a textured centre of the NV21 frame; an action is
// passed (1000) once that centre moves over two frames in a row, undecided (1002) while it stays
// still, failed (1001) when the face is gone for more than 10 frames.
package com.zaltevio.face.nativecode.facial_action;

import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Where the SWIG class passes native pointers as handles, this stub hands out keys from a counter
 * that starts at 1 into one static map. Each delete_ call only removes that key, and handles are
 * never reused. A handle that was deleted or never issued makes get throw IllegalStateException
 * instead of reaching native memory.
 */
public class facial_action_verifier_for_javaJNI {
    private static final AtomicLong next = new AtomicLong(1);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final List<Integer> ACTIONS = Arrays.asList(1, 2, 3, 4, 51, 52, 53, 54);

    private static class Conf {
        int width, height;
        boolean front;
    }

    private static class Captured {
        int width, height;
        int[] pixels;
    }

    private static class Verifier {
        int type, code = 1002, moving, lost, width, height;
        byte[] previous, last;
    }

    private static long put(Object o) {
        long h = next.getAndIncrement();
        objects.put(h, o);
        return h;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(long h) {
        T o = (T) objects.get(h);
        if (o == null) {
            throw new IllegalStateException("released or unknown handle " + h);
        }
        return o;
    }

    public static long new_ImageForVerifyConf(int image_width, int image_height, int channel, int image_type,
        float diopter, float field_of_view, int longer_edge, int shorter_edge, boolean is_front) {
        Conf c = new Conf();
        c.width = image_width;
        c.height = image_height;
        c.front = is_front;
        return put(c);
    }

    public static void delete_ImageForVerifyConf(long jarg1) {
        objects.remove(jarg1);
    }

    public static long new_VectorInt__SWIG_0() {
        return put(new int[0]);
    }

    public static void delete_VectorInt(long jarg1) {
        objects.remove(jarg1);
    }

    public static long VectorInt_size(long jarg1, VectorInt jarg1_) {
        return ((int[]) get(jarg1)).length;
    }

    public static int VectorInt_get(long jarg1, VectorInt jarg1_, int jarg2) {
        return ((int[]) get(jarg1))[jarg2];
    }

    public static long new_FacialActionCapturedFrame() {
        return put(new Captured());
    }

    public static void delete_FacialActionCapturedFrame(long jarg1) {
        objects.remove(jarg1);
    }

    public static int FacialActionCapturedFrame_width_get(long jarg1, FacialActionCapturedFrame jarg1_) {
        return ((Captured) get(jarg1)).width;
    }

    public static int FacialActionCapturedFrame_height_get(long jarg1, FacialActionCapturedFrame jarg1_) {
        return ((Captured) get(jarg1)).height;
    }

    public static int[] FacialActionCapturedFrame_getImage(long jarg1, FacialActionCapturedFrame jarg1_) {
        return ((Captured) get(jarg1)).pixels;
    }

    public static void FacialActionCapturedFrame_freePixels(long jarg1, FacialActionCapturedFrame jarg1_) {
        ((Captured) get(jarg1)).pixels = null;
    }

    public static long new_FacialActionVerifierForJava() {
        return put(new Verifier());
    }

    public static void delete_FacialActionVerifierForJava(long jarg1) {
        objects.remove(jarg1);
    }

    public static int FacialActionVerifierForJava_Init(long jarg1, FacialActionVerifierForJava jarg1_, String jarg2) {
        get(jarg1);
        return jarg2 == null || jarg2.isEmpty() ? -1 : 0;
    }

    public static synchronized int FacialActionVerifierForJava_AppendFrame(long jarg1, FacialActionVerifierForJava jarg1_,
        byte[] jarg2, long jarg3, ImageForVerifyConf jarg3_, int jarg4, long jarg5, int jarg6, boolean jarg7) {
        Verifier v = get(jarg1);
        Conf c = get(jarg3);
        if (jarg2 == null || jarg2.length < c.width * c.height) {
            return -2;
        }
        v.width = c.width;
        v.height = c.height;
        v.last = jarg2.clone();
        int x0 = c.width / 3, y0 = c.height / 3, x1 = c.width * 2 / 3, y1 = c.height * 2 / 3;
        long sum = 0, sq = 0, diff = 0;
        int n = 0;
        for (int y = y0; y < y1; y += 4) {
            for (int x = x0; x < x1; x += 4) {
                int l = jarg2[y * c.width + x] & 0xff;
                sum += l;
                sq += l * l;
                if (v.previous != null) {
                    diff += Math.abs(l - (v.previous[y * c.width + x] & 0xff));
                }
                n++;
            }
        }
        double mean = sum / (double) n;
        boolean face = sq / (double) n - mean * mean > 64;
        double motion = v.previous == null ? 0 : diff / (double) n;
        v.previous = v.last;
        if (v.type == 0) {
            v.code = 1002;
        } else if (!face) {
            v.code = ++v.lost > 10 ? 1001 : 1002;
        } else {
            v.lost = 0;
            v.moving = motion > 12 ? v.moving + 1 : 0;
            v.code = v.moving >= 2 ? 1000 : 1002;
        }
        return 0;
    }

    public static int FacialActionVerifierForJava_SaveFrame(long jarg1, FacialActionVerifierForJava jarg1_, byte[] jarg2,
        long jarg3, ImageForVerifyConf jarg3_, int jarg4, long jarg5, String jarg6) {
        try (FileOutputStream out = new FileOutputStream(jarg6)) {
            out.write(jarg2);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    public static synchronized int FacialActionVerifierForJava_Reset(long jarg1, FacialActionVerifierForJava jarg1_) {
        Verifier v = get(jarg1);
        v.type = 0;
        v.code = 1002;
        v.moving = 0;
        v.lost = 0;
        v.previous = null;
        return 0;
    }

    public static long FacialActionVerifierForJava_GetNextPotentialActions(long jarg1, FacialActionVerifierForJava jarg1_) {
        get(jarg1);
        int[] a = new int[ACTIONS.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ACTIONS.get(i);
        }
        return put(a);
    }

    public static synchronized int FacialActionVerifierForJava_SetFacialActionType(long jarg1, FacialActionVerifierForJava jarg1_, int jarg2) {
        Verifier v = get(jarg1);
        if (!ACTIONS.contains(jarg2)) {
            return -1;
        }
        v.type = jarg2;
        v.code = 1002;
        v.moving = 0;
        v.lost = 0;
        return 0;
    }

    public static synchronized int FacialActionVerifierForJava_GetFacialActionVerificationResult(long jarg1, FacialActionVerifierForJava jarg1_) {
        return ((Verifier) get(jarg1)).code;
    }

    public static synchronized long FacialActionVerifierForJava_GetFrameForIdentityVerification(long jarg1,
        FacialActionVerifierForJava jarg1_, int jarg2, int jarg3, boolean jarg4) {
        Verifier v = get(jarg1);
        Captured f = new Captured();
        if (v.last == null) {
            f.width = 1;
            f.height = 1;
            f.pixels = new int[]{0xff000000};
        } else {
            f.width = v.width;
            f.height = v.height;
            f.pixels = new int[v.width * v.height];
            for (int y = 0; y < v.height; y++) {
                for (int x = 0; x < v.width; x++) {
                    int l = v.last[y * v.width + (jarg4 ? v.width - 1 - x : x)] & 0xff;
                    f.pixels[y * v.width + x] = 0xff000000 | l << 16 | l << 8 | l;
                }
            }
        }
        return put(f);
    }

    public static synchronized String FacialActionVerifierForJava_GetVerificationImageSignature(long jarg1,
        FacialActionVerifierForJava jarg1_) {
        Verifier v = get(jarg1);
        if (v.last == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(v.last)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int FacialActionVerifierForJava_RestartSession(long jarg1, FacialActionVerifierForJava jarg1_, int jarg2) {
        return FacialActionVerifierForJava_Reset(jarg1, jarg1_);
    }
}
