// Build helper run by maven-antrun-plugin: unpacks the libraries' AARs onto the class path (jetifying
// the ones still on the support library), links the app's and the libraries' resources with aapt into
// R.java and resources.ap_, and writes the config that Robolectric reads. Skips all when nothing changed.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class PrepareAndroid {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // args[0] is the project base folder and every other path is resolved against it, so the
        // helper must be run with at least one argument.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path res = base.resolve("src/main/res"), assets = base.resolve("src/main/assets");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path stamp = target.resolve("android/stamp");
        // The state string names every regular file under the AAR folders, resources, assets,
        // manifest and tools with its size and modification time in milliseconds, so any added,
        // removed, resized or touched file changes it and forces a full rerun.
        String state = listing(target.resolve("aar")) + listing(target.resolve("aar-test")) + listing(res)
                + listing(assets) + listing(manifest) + listing(base.resolve("tools"));
        // Skipping needs both a matching stamp and the generated R package folder under classes,
        // so a cleaned classes folder is rebuilt even when the stamp still matches.
        if (Files.exists(stamp) && new String(Files.readAllBytes(stamp), StandardCharsets.UTF_8).equals(state)
                && Files.exists(target.resolve("classes/com/lorritra/edu/R.class").getParent())) {
            System.out.println("Android resources up to date");
            return;
        }
        Path unpacked = target.resolve("android/aars");
        List<String> resDirs = new ArrayList<>(), packages = new ArrayList<>();
        // Each main AAR feeds both classes and resources: its jars go to classes, a non-empty res
        // folder becomes an extra aapt resource folder, and its manifest package joins the extra
        // packages so aapt also writes an R class for it; a manifest without a package attribute
        // adds none.
        for (Path aar : list(target.resolve("aar"))) {
            Path dir = unpack(aar, unpacked);
            addClasses(dir, target.resolve("classes"), unpacked);
            Path r = dir.resolve("res");
            if (Files.isDirectory(r) && list(r).size() > 0) resDirs.add(r.toString());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                    new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8));
            if (m.find()) packages.add(m.group(1));
        }
        // Test-only AARs add classes to test-classes but give no resources or packages to aapt.
        for (Path aar : list(target.resolve("aar-test")))
            addClasses(unpack(aar, unpacked), target.resolve("test-classes"), unpacked);

        Path rDir = target.resolve("generated-sources/r"), apk = target.resolve("android/resources.ap_");
        Files.createDirectories(rDir);
        // The app's own res is passed first because aapt takes the first match from left to right
        // across -S folders, so app resources win over library ones with the same name.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString(), "-S", res.toString()));
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // With no AAR packages the joined list is an empty string.
        cmd.add("--extra-packages"); cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // waitFor blocks until aapt exits, and a non-zero code stops the run before the config and
        // stamp are written, so the next build tries again.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, ("android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=com.lorritra.edu\n").getBytes(StandardCharsets.UTF_8));
        // The stamp is written only after every earlier step succeeded, so it records a state
        // whose outputs exist.
        Files.write(stamp, state.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A missing folder gives an empty list, so absent AAR folders just mean no work; sorting makes
     * the processing order the same on every run.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    /**
     * A missing path adds nothing, and a single file walks to just itself, which is how the
     * manifest gets listed.
     */
    static String listing(Path p) throws IOException {
        if (!Files.exists(p)) return "";
        try (Stream<Path> s = Files.walk(p)) {
            StringBuilder b = new StringBuilder();
            for (Path f : s.sorted().collect(Collectors.toList()))
                if (Files.isRegularFile(f)) b.append(f).append(' ').append(Files.size(f)).append(' ')
                        .append(Files.getLastModifiedTime(f).toMillis()).append('\n');
            return b.toString();
        }
    }

    /**
     * An existing folder is reused as it is, so a changed AAR with the same file name is not
     * extracted again until that folder is removed.
     */
    static Path unpack(Path aar, Path into) throws IOException {
        Path dir = into.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        if (!Files.isDirectory(dir)) unzip(aar, dir, null);
        return dir;
    }

    /**
     * A null suffix extracts every file entry, otherwise only names ending with it;
     * REPLACE_EXISTING lets a later jar overwrite a class of the same name from an earlier one.
     */
    static void unzip(Path zip, Path dir, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as ones containing "../", are
                // skipped.
                if (!out.startsWith(dir)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Puts an AAR's classes on the class path, jetified where they still name the support library. */
    static void addClasses(Path aarDir, Path classes, Path unpacked) throws Exception {
        // classes.jar comes first, then the jars of libs in sorted order.
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        for (Path j : list(aarDir.resolve("libs"))) if (j.toString().endsWith(".jar")) jars.add(j);
        String name = aarDir.getFileName().toString();
        // AARs whose folder name starts with androidx. or com.google.android.material are never
        // scanned or jetified.
        boolean own = name.startsWith("androidx.") || name.startsWith("com.google.android.material");
        for (Path jar : jars) {
            Path use = jar;
            if (!own && namesSupport(jar)) {
                // The jetified jar is cached next to the unpacked AARs under the AAR and jar name,
                // and an existing one is reused without rewriting.
                use = unpacked.resolve(name + "-" + jar.getFileName() + "-jetified.jar");
                if (!Files.exists(use)) {
                    Set<FileMapping> mappings = new HashSet<>();
                    mappings.add(new FileMapping(jar.toFile(), use.toFile()));
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, true, false, false, null).transform2(mappings, true, false);
                }
            }
            // Only .class entries are copied, so resources inside the jars do not reach the class
            // path.
            unzip(use, classes, ".class");
        }
    }

    static boolean namesSupport(Path jar) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".class")) continue;
                // ISO-8859-1 maps each byte to one char, so the search for the internal-name
                // prefix sees the raw class bytes; the first hit returns true.
                String s = new String(readAll(in), StandardCharsets.ISO_8859_1);
                if (s.contains("android/support/")) return true;
            }
        }
        return false;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reading stops when read returns 0 or -1; on a ZipInputStream this is the end of the
        // current entry.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
