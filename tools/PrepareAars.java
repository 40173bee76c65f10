// Build step (run by exec-maven-plugin in generate-sources): Maven puts no AAR on a class path, so this
// unzips each AAR that copy-dependencies left in target/aar, puts its classes where compile and tests see
// them, and runs aapt once to make R for the app and every library package, plus the resources file and
// the test_config.properties that Robolectric reads.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Walks target/aar/main and then target/aar/test, extracting each AAR once into aar-exploded and
 * copying the .class files from its classes.jar and libs jars into classes or aar-test-classes.
 * The main pass also records the manifest package and res directory of each non-androidx library
 * that ships R.txt, and these feed a single aapt run. That run writes R sources and resources.ap_,
 * which the properties file written last points to. The unzip method extracts both the AARs and
 * their jars.
 */
public class PrepareAars {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path aars = target.resolve("aar");
        List<String> packages = new ArrayList<>();
        List<String> resDirs = new ArrayList<>();
        Set<String> mainNames = new HashSet<>();
        // Main must come before test, because the names gathered in the main pass cause a test AAR
        // with the same file name to be skipped.
        for (String scope : new String[]{"main", "test"}) {
            Path classesOut = target.resolve(scope.equals("main") ? "classes" : "aar-test-classes");
            File[] files = aars.resolve(scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
            if (files == null) continue;
            // Sorting fixes the order of extraction. When two jars hold the same class path, the
            // jar whose AAR sorts later overwrites the earlier copy.
            Arrays.sort(files);
            for (File aar : files) {
                String name = aar.getName().replaceAll("\\.aar$", "");
                if (scope.equals("test") && mainNames.contains(name)) continue;
                if (scope.equals("main")) mainNames.add(name);
                Path exploded = target.resolve("aar-exploded").resolve(name);
                // The marker is created only after unzip returns, so an interrupted extraction is
                // redone on the next build, while a finished one is reused without checking the
                // AAR again.
                if (!Files.exists(exploded.resolve(".done"))) {
                    unzip(aar.toPath(), exploded, null);
                    Files.createFile(exploded.resolve(".done"));
                }
                List<Path> jars = new ArrayList<>();
                jars.add(exploded.resolve("classes.jar"));
                File[] libs = exploded.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
                if (libs != null) for (File l : libs) jars.add(l.toPath());
                for (Path jar : jars) {
                    if (Files.exists(jar)) unzip(jar, classesOut, ".class");
                }
                if (scope.equals("main") && !name.startsWith("androidx.") && Files.exists(exploded.resolve("R.txt"))) {
                    String manifest = new String(Files.readAllBytes(exploded.resolve("AndroidManifest.xml")), "UTF-8");
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    // Only the first package attribute is used, and a package already in the list
                    // is not added again to the colon-joined --extra-packages value.
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                    if (Files.isDirectory(exploded.resolve("res"))) resDirs.add(exploded.resolve("res").toString());
                }
            }
        }
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m",
                "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", apk.toString(), "--auto-add-overlay",
                "--extra-packages", String.join(":", packages),
                "-S", base.resolve("src/main/res").toString()));
        // Each library res directory needs its own -S flag and comes after the app's own res.
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero exit stops the build before test_config.properties is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + manifest,
                "android_resource_apk=" + apk,
                "android_custom_package=com.android.sensu.medical"));
    }

    static void unzip(Path zip, Path out, String suffix) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // A null suffix keeps every file entry, while ".class" drops jar resources and
                // manifests.
                if (e.isDirectory() || (suffix != null && !e.getName().endsWith(suffix))) continue;
                Path dest = out.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the output directory, such as names
                // containing "..", are skipped.
                if (!dest.startsWith(out)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
