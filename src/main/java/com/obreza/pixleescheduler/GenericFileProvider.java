/*
 * Subclasses FileProvider unchanged, so files are served as content URIs through it.
 */
package com.obreza.pixleescheduler;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
