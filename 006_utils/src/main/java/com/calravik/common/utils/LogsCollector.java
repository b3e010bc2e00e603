/*
 * Zips the regular files directly inside a directory into a temporary archive and reports progress
 * per file. If that archive reaches 10 MiB, it is replaced by a zip of the first file whose name
 * ends in "error.log". If that zip is still at least 10 MiB, it is replaced by a zip of that log's
 * last 20 MiB. If there is no such log, the oversized archive is returned. The returned archive is
 * a temp file that this class does not delete.
 */
package com.calravik.common.utils;

import com.calravik.common.listeners.ForwardingProgressive;
import com.calravik.common.listeners.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsCollector implements FileCollector {

  final static private Logger LOGGER = LoggerFactory.getLogger(LogsCollector.class);
  /**
   * 10 * 1024 * 1024 = 10,485,760 bytes; the tail cut in call() is twice this.
   */
  private static final int MAX_ZIP_SIZE = 10 * 1024 * 1024;

  private final File rootDirectory;
  private final ForwardingProgressive progress;

  /**
   * Rejects a path that does not exist or is not a directory, so call() has a directory to list.
   */
  public LogsCollector(@Nonnull File rootDirectory){
    this.progress = new ForwardingProgressive();
    if (rootDirectory.exists() && rootDirectory.isDirectory()) {
      this.rootDirectory = rootDirectory;
    } else {
      throw new IllegalArgumentException("Wrong directory: " + rootDirectory.toString());
    }
  }

  @Override
  public File call() throws Exception {
    progress.clear();
    // Files only: a subfolder, such as one of archived logs, is left out.
    File[] logFiles = rootDirectory.listFiles(File::isFile);
    File zipFile = zipFiles(logFiles);
    if (zipFile.length() >= MAX_ZIP_SIZE) {
      LOGGER.debug("Only error log will be sent.");
      for (File logFile : logFiles) {
        if (logFile.getName().endsWith("error.log")) {
          // Each archive given up on is deleted.
          zipFile.delete();
          zipFile = zipFiles(logFile);
          if (zipFile.length() >= MAX_ZIP_SIZE) {
            zipFile.delete();
            zipFile = zipFiles(tailOf(logFile, 2 * MAX_ZIP_SIZE));
          }
          return zipFile;
        }
      }
    }
    return zipFile;
  }

  public int getProgressPercents() {
    return progress.getProgressPercents();
  }

  public void addProgressListener(final ProgressListener listener) {
    this.progress.addProgressListener(listener);
  }

  public void removeProgressListener(final ProgressListener listener) {
    this.progress.removeProgressListener(listener);
  }

  private File zipFiles(File... filesToZip) throws IOException {
    File zipFile = File.createTempFile("log", ".zip");
    byte[] buf = new byte[1024];
    int totalFilesCount = filesToZip.length;
    int i = 0;
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
      for (File fileToZip : filesToZip) {
        try (FileInputStream in = new FileInputStream(fileToZip)) {
          out.putNextEntry(new ZipEntry(fileToZip.getName()));
          int len;
          while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
          }
          out.closeEntry();
        }
        // Multiplying before dividing keeps the integer percent exact at the end: with 3 files it
        // reports 33, 66, then 100.
        progress.setProgress(100 * ++i / totalFilesCount);
      }
    } catch (IOException e) {
      // A half-written archive is not left behind.
      zipFile.delete();
      throw e;
    }
    return zipFile;

  }

  private File tailOf(File logFile, int tailLength) throws IOException {
    File tailFile = File.createTempFile("error_tail", ".log");
    byte[] buf = new byte[1024];
    try (FileOutputStream out = new FileOutputStream(tailFile);
         FileInputStream in = new FileInputStream(logFile)) {
      // skip can move forward only when the log is longer than tailLength. If it reports fewer
      // than one byte skipped, the tail is dropped and the IOException propagates out of call().
      if (in.skip(logFile.length() - tailLength) < 1) {
        throw new IOException("File is too small to skip");
      }
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } catch (IOException e) {
      tailFile.delete();
      throw e;
    }
    return tailFile;
  }

}
