/*
 * Robolectric shadow that makes DexFile.entries list the fully qualified names of classes found
 * under the file-system roots of the context class loader. entries asks the loader for every
 * resource root (resource name ""), keeps only file: URLs so jar roots are skipped, and hands each
 * root to collect. collect walks the directory tree and turns each .class path, relative to its
 * root, into a dotted name. Names go into an insertion-ordered set, so the enumeration returns
 * each name once, in the order found.
 */
package com.obnebex.gopro.testing;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Sugar ORM 1.3 finds its SugarRecord classes by listing the APK's dex file
 * (new DexFile(sourceDir).entries()). Under Robolectric there is no dex file:
 * list the classes found in the class path's directories instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected Enumeration<String> entries() {
        // a set: the same folder can come back more than once (Sugar would then create a table twice)
        Set<String> names = new LinkedHashSet<>();
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> roots = cl.getResources("");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File root = new File(url.toURI());
                    // The prefix adds 1 to drop the separator after the root: for root /x/classes
                    // (10 characters), /x/classes/a/B.class is cut from index 11 to give
                    // a/B.class.
                    collect(root, root.getAbsolutePath().length() + 1, names);
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            // Wrapped as unchecked because entries declares no checked exceptions.
            throw new IllegalStateException(e);
        }
        return Collections.enumeration(names);
    }
    private static void collect(File dir, int prefix, Set<String> out) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory; that branch is then
        // skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, prefix, out);
            } else if (f.getName().endsWith(".class")) {
                String path = f.getAbsolutePath();
                // Dropping the last 6 characters removes ".class", so a/B.class becomes a.B;
                // nested classes keep their $, as in a.B$1.
                out.add(path.substring(prefix, path.length() - 6).replace(File.separatorChar, '.'));
            }
        }
    }
}
