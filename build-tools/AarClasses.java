/*
 * Walks every .aar file directly in the input folder, reads it as a zip, and passes each matching
 * inner jar to copyJar. copyJar writes that jar's non-directory entries outside META-INF to the
 * output folder under their own entry paths. A path found in several jars ends up holding the
 * bytes of the last one copied.
 */
import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/** Copies the classes of each AAR in a folder (classes.jar and libs/*.jar) into a class folder. */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path in = Paths.get(args[0]), out = Paths.get(args[1]);
        // A missing input folder copies nothing and ends without error.
        if (!Files.isDirectory(in)) return;
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(in, "*.aar")) {
            for (Path aar : aars) {
                try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                    for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                            copyJar(new ZipInputStream(new ByteArrayInputStream(zip.readAllBytes())), out);
                    }
                }
            }
        }
    }

    static void copyJar(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || e.getName().startsWith("META-INF")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            Files.write(target, jar.readAllBytes());
        }
    }
}
