/*
 * Checks LogsCollector. It zips the log files lying directly in a folder, reports progress after
 * each file and returns the zip file. The entries helper turns a zip into sorted "name=first line"
 * strings, so the assertions do not depend on entry order. The tests cover a normal run with
 * progress, an oversized collection that falls back to the error log alone, and the refusal of a
 * root that is not an existing folder.
 */
package com.calravik.common.utils;

import com.calravik.common.listeners.ProgressListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.*;

class LogsCollectorTest {

  private static List<String> entries(File zip) throws Exception {
    try (ZipFile zipFile = new ZipFile(zip)) {
      List<String> entries = new ArrayList<>();
      for (ZipEntry entry : Collections.list(zipFile.entries())) {
        // Reading just the first line is enough, because every log written by these tests has one
        // line.
        entries.add(entry.getName() + "=" + new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry), "UTF-8")).readLine());
      }
      // Sorting removes any dependence on the order in which the collector wrote the entries.
      Collections.sort(entries);
      return entries;
    }
  }

  @Test
  void zipsEveryLogWithProgress(@TempDir Path folder) throws Exception {
    Files.write(folder.resolve("app.log"), "started\n".getBytes("UTF-8"));
    Files.write(folder.resolve("gc.log"), "pause\n".getBytes("UTF-8"));
    Files.write(folder.resolve("error.log"), "failed\n".getBytes("UTF-8"));
    // A log inside a subfolder must not be zipped; the expected entries leave out old.log.
    Files.write(Files.createDirectory(folder.resolve("archive")).resolve("old.log"), "old\n".getBytes("UTF-8"));
    LogsCollector collector = new LogsCollector(folder.toFile());
    List<String> heard = new ArrayList<>();
    collector.addProgressListener(new ProgressListener() {
      @Override
      public void progressUpdate(int progress) {
        heard.add(String.valueOf(progress));
      }

      @Override
      public void complete() {
        heard.add("complete");
      }
    });

    assertEquals("[app.log=started, error.log=failed, gc.log=pause]", entries(collector.call()).toString());
    // With three files, progress after the first is 100/3 = 33 and after the second 200/3 = 66,
    // both in integer division. The third file yields complete() in place of 100, yet
    // getProgressPercents still reads 100.
    assertEquals("[33, 66, complete]", heard.toString());
    assertEquals(100, collector.getProgressPercents());
  }

  @Test
  void anOversizedZipFallsBackToTheErrorLog(@TempDir Path folder) throws Exception {
    // Random bytes barely compress, so the zip stays close to the 11 MB input. The fixed seed
    // makes every run write the same bytes.
    byte[] noise = new byte[11 * 1024 * 1024];
    new Random(1).nextBytes(noise);
    Files.write(folder.resolve("big.log"), noise);
    Files.write(folder.resolve("server-error.log"), "failed\n".getBytes("UTF-8"));

    // Only server-error.log survives the fallback; big.log is absent from the result.
    assertEquals("[server-error.log=failed]", entries(new LogsCollector(folder.toFile()).call()).toString());
  }

  @Test
  void refusesWhatIsNotAFolder(@TempDir Path folder) throws Exception {
    File file = Files.write(folder.resolve("app.log"), new byte[1]).toFile();
    // Both a plain file and a missing path must give IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> new LogsCollector(file));
    assertThrows(IllegalArgumentException.class, () -> new LogsCollector(new File(folder.toFile(), "missing")));
    NullPointerException refused = assertThrows(NullPointerException.class, () -> new LogsCollector(null));
    // Null is refused earlier with a NullPointerException, whose message is the parameter name.
    assertEquals("rootDirectory", refused.getMessage());
  }
}
