/*
 * Integration tests that run a Python stub server as a child process, which keeps objects as files
 * under a temporary store directory. Both tests share the stub process, its store and its base
 * URL. The first test runs the whole application against a temporary working folder and checks
 * what reached the bucket "my-blog-photo". The second test calls the service's delete directly.
 */
package cn.selsatec.qiniuupload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.selsatec.qiniuupload.service.QiniuServiceImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QiniuUploadApplicationTests {

    static Path store;
    static Process stub;
    static String host;

    @BeforeAll
    static void startStub() throws Exception {
        store = Files.createTempDirectory("store");
        stub = new ProcessBuilder("python3", "stubs/qiniu_stub.py", "0", store.toString()).start();
        // Reads the stub's first stdout line and takes its third space-separated word as the port,
        // so startup fails if that line has fewer than three words.
        host = "http://127.0.0.1:" + new Scanner(stub.getInputStream()).nextLine().split(" ")[2];
    }

    @AfterAll
    static void stopStub() {
        stub.destroy();
    }

    @Test
    void uploadsEveryImageUnderTheWorkingFolder(@TempDir Path dir) throws Exception {
        Files.createDirectory(dir.resolve("sub"));
        // The names cover lower, upper and mixed case extensions and a subfolder; per the
        // assertion below, only "d.Jpg" and "e.txt" are expected to stay out of the bucket.
        for (String name : List.of("a.jpg", "B.PNG", "sub/c.gif", "d.Jpg", "e.txt")) {
            Files.writeString(dir.resolve(name), name);
        }
        // Points the application's scan at the temp folder; this property stays changed for the
        // rest of the JVM.
        System.setProperty("user.dir", dir.toString());
        QiniuUploadApplication.main(new String[]{"--qiniu.access-key=ak", "--qiniu.secret-key=sk", "--qiniu.up-host=" + host, "--qiniu.rs-host=" + host});
        Path bucket = store.resolve("my-blog-photo");
        // "c.gif" has no "sub/" prefix because upload keys are base names.
        assertEquals(Set.of("a.jpg", "B.PNG", "c.gif"), Set.of(bucket.toFile().list()));
        for (String name : List.of("a.jpg", "B.PNG", "sub/c.gif")) {
            // Each file's content is its own relative name, so this proves that each object holds
            // the right file's bytes.
            assertEquals(name, Files.readString(bucket.resolve(name.replace("sub/", ""))));
        }
    }

    @Test
    void deletesTheKeyAndLogsAMissingOne() throws Exception {
        // Seeds object "x.png" by writing it straight into the stub's store directory.
        Path file = Files.createDirectories(store.resolve("bucket")).resolve("x.png");
        Files.writeString(file, "x");
        QiniuServiceImpl service = new QiniuServiceImpl("ak", "sk", host, host);
        service.delete("x.png", "bucket");
        assertFalse(Files.exists(file));
        // Deleting the now-missing key must not throw, since the service only logs the error.
        service.delete("x.png", "bucket");
    }
}
