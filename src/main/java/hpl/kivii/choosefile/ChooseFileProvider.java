/*
 * Empty subclass of FileProvider; all behaviour comes from the AndroidX base.
 */
package hpl.kivii.choosefile;

import androidx.core.content.FileProvider;

public class ChooseFileProvider extends FileProvider {
}
