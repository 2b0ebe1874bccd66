// Build step, run by exec-maven-plugin in generate-sources. Maven puts no AAR on a class path, so
// this unpacks each AAR that maven-dependency-plugin copied under target/aars, puts the classes of
// its classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes),
// then runs aapt over src/main/res and every AAR's res. aapt writes the R classes of the app and
// of the libraries to target/generated-sources/r and the resource package that Robolectric loads
// to target/resources.ap_.
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = base.resolve("target");
        List<Path> libraries = new ArrayList<>();

        for (String scope : new String[] {"main", "test"}) {
            Path aars = target.resolve("aars").resolve(scope);
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            if (!Files.isDirectory(aars)) {
                continue;
            }
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(aars, "*.aar")) {
                for (Path aar : stream) {
                    Path unpacked = target.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
                    unzip(aar, unpacked, false);
                    List<Path> jars = new ArrayList<>(Arrays.asList(unpacked.resolve("classes.jar")));
                    if (Files.isDirectory(unpacked.resolve("libs"))) {
                        try (DirectoryStream<Path> libs = Files.newDirectoryStream(unpacked.resolve("libs"), "*.jar")) {
                            libs.forEach(jars::add);
                        }
                    }
                    for (Path jar : jars) {
                        if (Files.exists(jar)) {
                            unzip(jar, classes, true);
                        }
                    }
                    if (scope.equals("main")) {
                        libraries.add(unpacked);
                    }
                }
            }
        }

        // A library comes before those it depends on, and its R.txt is the larger one.
        libraries.sort(Comparator.comparingLong(AndroidResources::rTxtSize).reversed());

        Path generated = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(generated);
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[1],
                "-J", generated.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (Path library : libraries) {
            if (Files.isDirectory(library.resolve("res"))) {
                command.add("-S");
                command.add(library.resolve("res").toString());
            }
            if (rTxtSize(library) > 0) {
                packages.add(manifestPackage(library));
            }
        }
        command.add("--extra-packages");
        command.add(String.join(":", packages));

        int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IllegalStateException("aapt failed with exit code " + exit);
        }
    }

    private static long rTxtSize(Path library) {
        try {
            Path rTxt = library.resolve("R.txt");
            return Files.exists(rTxt) ? Files.size(rTxt) : 0;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String manifestPackage(Path library) throws IOException {
        String manifest = new String(Files.readAllBytes(library.resolve("AndroidManifest.xml")), "UTF-8");
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!matcher.find()) {
            throw new IllegalStateException("no package in " + library);
        }
        return matcher.group(1);
    }

    private static void unzip(Path zip, Path destination, boolean skipMetaInf) throws IOException {
        try (InputStream in = Files.newInputStream(zip); ZipInputStream entries = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = entries.getNextEntry()) != null) {
                if (skipMetaInf && entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Path file = destination.resolve(entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(file);
                } else {
                    Files.createDirectories(file.getParent());
                    Files.copy(entries, file, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
