/*
 * Copies a jar entry by entry, sending each class file through rewriteClass and every other entry
 * through unchanged, so dotted IntelliJ names in resource files keep their relocated form.
 * rewriteClass walks the constant pool, gives each Utf8 entry to replace (and, in the registrar
 * companion only, to the ERROR swap) and copies every other entry by its fixed size. The bytes
 * after the pool are copied unchanged.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.*;

/**
 * Makes org.jetbrains.kotlin:kotlin-android-extensions (the compiler plugin behind
 * kotlinx.android.synthetic) usable from kotlin-maven-plugin:
 *  1. the published jar is built for kotlin-compiler-embeddable, which relocates IntelliJ's
 *     classes to org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs the plain
 *     kotlin-compiler, so those references are mapped back to com.intellij;
 *  2. since Kotlin 1.8 the plugin reports "The Android extensions ... compiler plugin is no
 *     longer supported" as an ERROR at start-up (AndroidComponentRegistrar.Companion
 *     .reportRemovedError); that one severity is turned into a WARNING. The synthetic
 *     view accessors themselves still work.
 * Only CONSTANT_Utf8 entries of class files are changed; everything else is copied byte for byte.
 * Usage: java Unshade.java in.jar out.jar
 */
public class Unshade {
    /**
     * Paired with TO by index: the slash form covers internal names and descriptors, the dot form
     * covers names held as text.
     */
    static final byte[][] FROM = {
        "org/jetbrains/kotlin/com/intellij/".getBytes(StandardCharsets.US_ASCII),
        "org.jetbrains.kotlin.com.intellij.".getBytes(StandardCharsets.US_ASCII)};
    static final byte[][] TO = {
        "com/intellij/".getBytes(StandardCharsets.US_ASCII),
        "com.intellij.".getBytes(StandardCharsets.US_ASCII)};

    public static void main(String[] a) throws Exception {
        File out = new File(a[1]);
        out.getParentFile().mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(out))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // Reads only the current entry, up to its end.
                byte[] b = in.readAllBytes();
                if (e.getName().endsWith(".class")) b = rewriteClass(b,
                        e.getName().equals("org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class"));
                // A fresh entry carries no old size or CRC, so ZipOutputStream computes them for
                // the rewritten, usually shorter, bytes.
                zo.putNextEntry(new ZipEntry(e.getName()));
                zo.write(b);
                zo.closeEntry();
            }
        }
    }

    static final byte[] ERROR = "ERROR".getBytes(StandardCharsets.US_ASCII);
    static final byte[] WARNING = "WARNING".getBytes(StandardCharsets.US_ASCII);

    static byte[] rewriteClass(byte[] c, boolean errorToWarning) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(c.length);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt());          // magic
        out.writeInt(in.readInt());          // minor, major
        // This is constant_pool_count, so the valid indexes are 1 to n-1.
        int n = in.readUnsignedShort();
        out.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: {
                    byte[] s = new byte[in.readUnsignedShort()];
                    in.readFully(s);
                    // Modified UTF-8 bytes of non-ASCII characters all have the high bit set, so
                    // an ASCII pattern never matches inside a character.
                    s = replace(s);
                    // The swap is checked after the renaming. It takes any Utf8 entry that is
                    // exactly "ERROR" in that class, so every member reference there named ERROR
                    // changes, not just the severity.
                    if (errorToWarning && Arrays.equals(s, ERROR)) s = WARNING;
                    out.writeShort(s.length);
                    out.write(s);
                    break;
                }
                // Tags 7, 8, 16, 19 and 20 hold one pool index. Tag 15 holds a kind byte plus an
                // index. The four-byte group holds numbers or index pairs.
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                case 15: copy(in, out, 3); break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                // Long and double take two pool slots, so the next index is skipped: with a long
                // at 5, the next entry read is index 7.
                case 5: case 6: copy(in, out, 8); i++; break;
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        // Access flags, fields, methods and attributes point into the pool by index, not by byte
        // offset, so they stay valid after Utf8 lengths change.
        out.write(in.readAllBytes());
        return bo.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int len) throws IOException {
        byte[] b = new byte[len];
        in.readFully(b);
        out.write(b);
    }

    /**
     * Runs each pattern over the whole array in turn, matching left to right without overlap. For
     * example, "Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement;" becomes
     * "Lcom/intellij/psi/PsiElement;". The same array comes back when nothing matches.
     */
    static byte[] replace(byte[] s) {
        for (int k = 0; k < FROM.length; k++) {
            byte[] f = FROM[k], t = TO[k];
            ByteArrayOutputStream o = null;
            int last = 0;
            for (int i = 0; i + f.length <= s.length; ) {
                if (match(s, i, f)) {
                    if (o == null) o = new ByteArrayOutputStream();
                    o.write(s, last, i - last);
                    o.write(t, 0, t.length);
                    i += f.length;
                    last = i;
                } else i++;
            }
            // Adds the tail after the last match.
            if (o != null) { o.write(s, last, s.length - last); s = o.toByteArray(); }
        }
        return s;
    }

    /**
     * The caller keeps i + f.length within s, so no bounds check is needed.
     */
    static boolean match(byte[] s, int i, byte[] f) {
        for (int j = 0; j < f.length; j++) if (s[i + j] != f[j]) return false;
        return true;
    }
}
