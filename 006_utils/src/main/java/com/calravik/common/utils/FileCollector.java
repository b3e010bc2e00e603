/*
 * Combines progress reporting with a Callable that produces a File.
 */
package com.calravik.common.utils;

import com.calravik.common.listeners.Progressive;

import java.io.File;
import java.util.concurrent.Callable;

public interface FileCollector extends Progressive, Callable<File> { }
